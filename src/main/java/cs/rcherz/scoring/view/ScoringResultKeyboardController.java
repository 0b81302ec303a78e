/*
 * Shows the scoring keyboard for one user's result and keeps the scoring model told about each
 * accepted key. A key press goes through onKeyClick, which may ask for the competition code first,
 * and then through onAcceptKeyClick, which lets the base keyboard change the result, notifies the
 * scoring model and redraws the sum. onCreate fills the competition header, user details and end
 * from the shared ScoringModel singleton and wires the done key. The competition code dialog comes
 * from a ScoringUtilityController created with this controller as its parent.
 */
package cs.rcherz.scoring.view;

import cs.rcherz.data.results.Result;
import cs.rcherz.data.results.ResultEnd;
import cs.rcherz.data.targetfaces.TargetFace;
import cs.rcherz.scoring.R;
import cs.rcherz.scoring.data.ScoringUser;
import cs.rcherz.scoring.model.ScoringModel;
import cs.rcherz.view.main.RcherzController;
import cs.rcherz.view.result.ResultKeyboardController;
import cs.rcherz.view.result.ResultKeyboardKeyWidget;

import static cs.java.lang.CSLang.is;

public class ScoringResultKeyboardController extends ResultKeyboardController {

    private ScoringUser _user;
    private RcherzController _parent;
    private ScoringUtilityController _scoringUtility = new ScoringUtilityController(this);

    public ScoringResultKeyboardController(RcherzController parent, ScoringUser user, Result result, ResultEnd end, TargetFace targetFace) {
        super(parent, result, end, targetFace);
        _parent = parent;
        _user = user;
    }

    @Override
    public void onKeyClick(ResultKeyboardKeyWidget keyWidget) {
        // Only a key that overwrites an arrow with a value, on an end whose lock interval has
        // passed, needs the competition code. Empty arrows and ends still inside the interval are
        // accepted directly.
        if (_arrowButton.arrow().isValueSet() && _end.isLockIntervalPassed(ScoringModel.model().scoring().competition().endLockInterval())) {
            _scoringUtility.showEnterScoringCompetitionCodeDialog(ok -> {
                if (ok) {
                    // The end's edit-finished mark is cleared before the key is applied, and only
                    // after a correct code. Cancel or a wrong code leaves the end untouched.
                    _end.clearEditFinished();
                    onAcceptKeyClick(keyWidget);
                }
            });
        } else {
            onAcceptKeyClick(keyWidget);
        }
    }

    private void displayScoringHeader() {
        setText(R.id.scoring_name, ScoringModel.model().scoring().competition().competitionName());
        setText(R.id.scoring_place, ScoringModel.model().scoring().competition().competitionPlace());
        view(R.id.scoring_image).image(ScoringModel.model().scoring().competition().targetIcon());
        setText(R.id.scoring_date, ScoringModel.model().scoring().competition().competitionDate());
    }

    private void displayUser() {
        view(R.id.scoring_item_detail_club).text(_user.result().club()).hideIfEmpty();
        view(R.id.scoring_item_detail_format).text(_result.formatName());
        view(R.id.scoring_item_detail_username).text(_user.name());
        view(R.id.scoring_item_detail_finalRoundName).text(_result.finalRoundName());
        view(R.id.scoring_item_detail_targetNumber).text(_user.targetNumber());
        view(R.id.scoring_item_detail_item_image).image(_user.image());
    }

    @Override
    protected void updateFinalSum() {
        // When the user has a set-system score, that score becomes the main sum and the plain
        // arrow total is shown in brackets. For example, set points 6 with a total of 287 display
        // "6" and "(287)". Otherwise the base class draws the sum.
        if (is(_user) && _user.setSystemScore() != null) {
            setText(R.id.scoring_item_detail_sum_small, "(" + _result.finalResult() + ")");
            setText(R.id.scoring_item_detail_sum, _user.setSystemScore() + "");
        } else {
            super.updateFinalSum();
        }
    }

    @Override
    protected void onAcceptKeyClick(ResultKeyboardKeyWidget keyWidget) {
        super.onAcceptKeyClick(keyWidget);
        // Every accepted key is pushed to the scoring model so the user's data is marked updated
        // after the base class has changed the result; the sum is drawn again with the new set points.
        ScoringModel.model().scoring().onUserDataUpdated(_user);
        updateFinalSum();
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        updateFinalSum();
        displayScoringHeader();
        displayUser();
        displayScoringEnd();
        initKeys();

        // The done key closes this keyboard and also the parent controller it was opened from.
        view(R.id.scoring_item_detail_keyboard_key_done).onClick(clicked -> {
            hide();
            _parent.hide();
        });
    }
}
