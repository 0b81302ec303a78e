/*
 * One category holding a results list read from "results" and an info object read from "info",
 * each created on first access. The setters replace these cached objects directly, so later reads
 * return whatever was set instead of parsing this category's JSON.
 */
package cs.rcherz.data.competition;

import cs.java.collections.CSList;
import cs.rcherz.data.main.ServerData;

import static cs.java.lang.CSLang.*;

public class CompetitionCategory extends ServerData {

    private CompetitionCategoryInfo _info;

    private CSList<CompetitionCategoryResult> _results;

    public CSList<CompetitionCategoryResult> results() {
        if (no(_results)) {
            _results = createList("results", CompetitionCategoryResult.class);
        }
        return _results;
    }

    public CompetitionCategoryInfo info() {
        if (no(_info)) {
            _info = load(new CompetitionCategoryInfo(), "info");
        }
        return _info;
    }

    public void setInfo(CompetitionCategoryInfo info) {
        _info = info;
    }

    public void setResults(CSList<CompetitionCategoryResult> results) {
        _results = results;
    }

}
