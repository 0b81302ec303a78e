/*
 * Category results of one competition as loaded from the server. The data holds a list of
 * categories, each with its results, plus the embedded competition record and a scoringActive
 * flag. The list and the competition are built lazily and cached, and load clears both caches so
 * the next access rebuilds them. Lookups scan every category's results in order and return the
 * first match.
 */
package cs.rcherz.data.competition;

import cs.android.json.CSJSONData;
import cs.java.collections.CSList;
import cs.rcherz.data.main.ServerData;
import cs.rcherz.data.results.Result;

import static cs.java.lang.CSLang.*;

public class CompetitionCategories extends ServerData {

    private CSList<CompetitionCategory> _categories;

    private Competition _competition;

    @Override
    public void load(CSJSONData data) {
        super.load(data);

        // Without this reset, the cached objects would still be the ones built from the previous
        // data.
        _categories = null;
        _competition = null;
    }

    public CSList<CompetitionCategory> categories() {
        return no(_categories) ? (_categories = createList("categories", CompetitionCategory.class)) : _categories;
    }

    public Competition competition() {
        return no(_competition) ? (_competition = load(new Competition(), "competition")) : _competition;
    }

    public CompetitionCategoryResult findResult(String id) {
        for (CompetitionCategory category : categories()) {
            for (CompetitionCategoryResult result : category.results()) {
                if (equal(result.id(), id)) {
                    return result;
                }
            }
        }
        // Null when no result in any category has the id.
        return null;
    }

    public CompetitionCategoryResult findResultByUser(String userId) {
        for (CompetitionCategory category : categories()) {
            for (CompetitionCategoryResult result : category.results()) {
                if (equal(result.userId(), userId)) {
                    return result;
                }
            }
        }
        return null;
    }

    public CompetitionCategoryResult updateCategoryResult(Result result) {
        // Copies the result into the row with the same id. That id must exist in some category,
        // otherwise findResult returns null and the call on it throws.
        return findResult(result.id()).loadFrom(result);
    }

    public boolean scoringActive() {
        return getBoolean("scoringActive");
    }

}
