/*
 * Shows a distance's total and its max and next-to-max ring figures for the given target face. The
 * values are computed on construction and again each time the owning result editor calls
 * onEditFinished after a change.
 */
package cs.rcherz.scoring.view;

import android.widget.FrameLayout;

import cs.android.viewbase.CSView;
import cs.rcherz.data.results.DistanceMaxAndAlmostMax;
import cs.rcherz.data.results.ResultDistance;
import cs.rcherz.data.targetfaces.TargetFace;
import cs.rcherz.scoring.R;

public class ScoringDistanceSumView extends CSView<FrameLayout> {
    private ResultDistance _distance;
    private TargetFace _targetFace;

    public ScoringDistanceSumView(ScoringResultController parent, ResultDistance distance, TargetFace targetFace) {
        super(parent, layout(R.layout.result_detail_distance_sum));
        _distance = distance;
        _targetFace = targetFace;
        update();
    }

    public void onEditFinished() {
        update();
    }

    private void update() {
        // The sum becomes text by concatenation with an empty string.
        setText(R.id.scoring_item_detail_sum_total, _distance.sum() + "");
        DistanceMaxAndAlmostMax maxAndAlmostMax = _distance.countMaxAndAlmostMax(_targetFace);
        // Formatted as ring, colon and value; for example maxRing 10 and maxValue 3 are shown as
        // "10: 3".
        setText(R.id.scoring_item_detail_value_max, maxAndAlmostMax.maxRing() + ": " + maxAndAlmostMax.maxValue());
        setText(R.id.scoring_item_detail_value_almost_max, maxAndAlmostMax.almostMaxRing() + ": " + maxAndAlmostMax.almostMaxValue());
    }
}
