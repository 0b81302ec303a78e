/*
 * One participant's row in a category, read through JSON keys. loadFrom copies the final result,
 * hits and unsaved state from a Result. The unsaved flag lives in a field, not in the JSON.
 */
package cs.rcherz.data.competition;

import cs.java.lang.CSID;
import cs.rcherz.data.main.ServerData;
import cs.rcherz.data.results.Result;

import static cs.java.lang.CSLang.*;

public class CompetitionCategoryResult extends ServerData implements CSID {

    /**
     * Set from Result.isUnsaved by loadFrom, or directly through setUnsaved.
     */
    private boolean _unsaved;

    public boolean unsaved() {
        return _unsaved;
    }

    public String finalResult() {
        return getString("finalResult");
    }

    public String hits() {
        return getString("hits");
    }

    @Override
    public String id() {
        return getString("id");
    }

    public String photoUrl() {
        return getString("photoUrl");
    }

    private void setFinalResult(String finalResult) {
        put("finalResult", finalResult);
    }

    private void setHits(String hits) {
        put("hits", hits);
    }

    public void setUnsaved(boolean unsaved) {
        _unsaved = unsaved;
    }

    public String targetNumber() {
        return getString("targetNumber");
    }

    public String targetPosition() {
        return getString("targetPosition");
    }

    public CompetitionCategoryResult loadFrom(Result result) {
        setFinalResult(result.finalResult());
        setHits(result.hits());
        setUnsaved(result.isUnsaved());
        // Returns this so that updateCategoryResult can hand the updated row straight back.
        return this;
    }

    public String userId() {
        return getString("user_id");
    }

    public String position() {
        return getString("position");
    }

    public String userName() {
        // Joins the first and last names with a space through asString.
        return asString(" ", getString("firstName"), getString("lastName"));
    }

    public String target() {
        // Joins the target number and position with no separator, so "12" and "B" give "12B".
        return asString("", targetNumber(), targetPosition());
    }
}
