/*
 * Chooses the root controller each time the activity builds one: the live scoring screen once
 * scoring has started, otherwise the preparation screen.
 */
package cs.rcherz.scoring.view;

import cs.android.viewbase.CSActivityBase;
import cs.android.viewbase.CSViewController;

import static cs.rcherz.scoring.model.ScoringModel.model;

public class ScoringActivity extends CSActivityBase {

    @Override
    public CSViewController invoke() {
        if (model().scoring().isStarted()) return new ScoringController(this);
        return new ScoringPrepareController(this);
    }

}
