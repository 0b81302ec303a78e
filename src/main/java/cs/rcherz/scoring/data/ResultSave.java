/*
 * Builds the post values for saving a scored result.
 */
package cs.rcherz.scoring.data;

import cs.java.collections.CSMap;
import cs.java.lang.CSLang;
import cs.rcherz.data.results.Result;
import cs.rcherz.data.results.ResultSaveBase;

import static cs.rcherz.scoring.model.ScoringModel.model;

public class ResultSave extends ResultSaveBase {
    public ResultSave(Result result) {
        super(result);
    }

    public CSMap<String, String> postForScoring() {
        CSMap<String, String> postValues = CSLang.map();
        // Location is sent only when scoring is set to update it and a location is known. Days and
        // savedCount are always sent, with savedCount as text, so a count of 3 posts "3".
        if (model().location().updateWhenScoring() && model().location().hasLocation()) {
            postValues.put("location", createLocation().toJSONString());
        }
        postValues.put("days", createDays().toJSONString());
        postValues.put("savedCount", "" + _result.savedCount());

        return postValues;
    }
}
