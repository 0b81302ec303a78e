/*
 * Builds the view for one distance of one day in an archer's scoring result: a title of day and
 * distance name, then one end widget per end, each registered with the parent's scroll controller.
 * Tapping an end opens the scoring keyboard for it. A locked end first needs the competition code
 * dialog to report success. After the keyboard is shown, the scroll controller and the subclass
 * hook onEditEnd learn which widget is being edited, so the parent can refresh that widget when
 * editing ends.
 */
package cs.rcherz.scoring.view;

import android.view.ViewGroup;

import cs.android.viewbase.CSView;
import cs.java.collections.CSIteration;
import cs.rcherz.data.results.ResultDay;
import cs.rcherz.data.results.ResultDistance;
import cs.rcherz.data.results.ResultEnd;
import cs.rcherz.data.targetfaces.TargetFace;
import cs.rcherz.scoring.R;
import cs.rcherz.scoring.data.ScoringUser;
import cs.rcherz.scoring.model.ScoringModel;
import cs.rcherz.view.result.ResultEndWidget;

import static cs.java.lang.CSLang.iterate;

public abstract class ScoringDistanceView extends CSView {

    private ScoringResultController _parent;
    private final ScoringUser _user;
    private ResultDay _day;
    private ResultDistance _distance;
    private TargetFace _face;

    public ScoringDistanceView(ScoringResultController parent, ScoringUser user, ResultDay day, ResultDistance distance, TargetFace face) {
        super(parent, layout(R.layout.result_distance));
        _parent = parent;
        _user = user;
        _day = day;
        _distance = distance;
        _face = face;
        // Runs only after every field is assigned, because building the end widgets reads _day,
        // _distance and _parent.
        initialize();
    }

    private void initialize() {
        // The sum row of this layout stays hidden; ScoringResultController adds a separate
        // ScoringDistanceSumView after non-shoot-off distances.
        hide(R.id.result_distance_sum);
        setText(R.id.result_distance_name, _day.name() + ": " + _distance.name());

        for (CSIteration<ResultEnd> e = iterate(_distance.ends()); e.hasNext(); ) {
            ResultEnd end = e.next();
            // The iteration index gives each widget its position among the distance's ends.
            ResultEndWidget endResult = new ResultEndWidget(this, _day, _distance, end, e.index());
            _parent.scrollController().initialize(_day, _distance, end, endResult);
            endResult.onClick(v -> onEndClick(end, endResult));
            // Each end row spans the full width at the fixed height from the dimension resource.
            getViewGroup(R.id.result_distance_ends).addView(endResult.asView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dimension(R.dimen.rcherz_result_distance_end_height)));
        }
    }

    private void onEndClick(ResultEnd end, ResultEndWidget endResult) {
        // A locked end is edited only if the code dialog's callback reports true; a false result
        // leaves the end untouched.
        if (isEndLocked(end)) {
            _parent.scoringUtility().showEnterScoringCompetitionCodeDialog(unlocked -> {
                if (unlocked) {
                    editEnd(end, endResult);
                }
            });
            return;
        }
        editEnd(end, endResult);
    }

    /**
     * An end with any result still unset is never locked, so an incomplete end can always be
     * edited. A complete end locks once the competition's endLockInterval has passed.
     */
    private boolean isEndLocked(ResultEnd end) {
        if (!end.isAllResultsSet()) {
            return false;
        }
        return end.isLockIntervalPassed(ScoringModel.model().scoring().competition().endLockInterval());
    }

    private void editEnd(ResultEnd end, ResultEndWidget endResult) {
        // The keyboard gets the archer's whole result as well as the end and its target face.
        new ScoringResultKeyboardController(_parent, _user, _user.result(), end, _face).show();
        _parent.scrollController().onEditEnd(endResult);
        onEditEnd(endResult);
    }

    /**
     * ScoringResultController implements this to remember the edited widget and its distance's sum
     * view.
     */
    abstract void onEditEnd(ResultEndWidget endResult);

}
