/*
 * Row in the scoring ranking list for one archer, reused across archers through load. It shows the
 * position and position-change arrow when the settings enable position updates. It also fills in
 * the photo, name, total, club, format and target, plus a save-progress marker, the winner
 * background, and the max and almost-max values combined over all non-shoot-off distances. Load
 * subscribes to the result's offline changes so the marker refreshes while the parent is resumed.
 * Tapping the marker asks the server to save the archer's result.
 */
package cs.rcherz.scoring.view;

import android.graphics.drawable.Drawable;
import android.view.View;

import cs.android.view.CSRowView;
import cs.android.viewbase.CSView;
import cs.rcherz.data.results.DistanceMaxAndAlmostMax;
import cs.rcherz.data.results.Result;
import cs.rcherz.data.results.ResultDay;
import cs.rcherz.data.results.ResultDistance;
import cs.rcherz.data.targetfaces.TargetFaces;
import cs.rcherz.scoring.R;
import cs.rcherz.scoring.data.ScoringUser;
import cs.rcherz.scoring.model.ScoringModel;

import static cs.java.lang.CSLang.is;
import static cs.java.lang.CSLang.no;
import static cs.java.lang.CSLang.set;

public class ScoringResultItemView extends CSView<View> implements CSRowView<ScoringUser> {
    private ScoringUser _user;
    private final CSView<View> positionView = view(R.id.scoring_item_position);
    private final CSView<View> positionChangeImage = view(R.id.scoring_item_position_change);
    private final ScoringController _parent;
    private final TargetFaces _targetFaces;
    /**
     * Captured at construction, before any winner background is set, so it holds the layout's own
     * background.
     */
    private final Drawable _rowBackground = asView().getBackground();

    public ScoringResultItemView(ScoringController parent, TargetFaces targetFaces) {
        super(parent, layout(R.layout.scoring_item));
        _parent = parent;
        _targetFaces = targetFaces;
    }

    public ScoringUser data() {
        return _user;
    }

    public void load(ScoringUser data) {
        _user = data;
        loadPositionView();
        loadPositionChange();
        view(R.id.scoring_item_image).image(data.photo());
        view(R.id.scoring_item_name).text(data.name());
        updateFinalSum();
        view(R.id.scoring_item_club).text(data.result().club());
        view(R.id.scoring_item_format).text(data.result().formatName());
        // The target icon is set only when the archer has a target number.
        if (set(data.targetNumber())) {
            view(R.id.scoring_item_target_icon).image(data.result().competitionTargetIcon());
        }
        view(R.id.scoring_item_target).text(data.targetNumber());
        _user.result().onOfflineChanged(() -> {
            // Offline changes that arrive while the parent is not resumed do not touch the row.
            if (_parent.isResumed()) {
                updateOffline();
            }
        });
        updateOffline();
        // A row bound again for an archer who is not a winner gets the layout's background back.
        if (_user.result().isWinner()) {
            asView().setBackgroundResource(R.drawable.winner_background_selector);
        } else {
            asView().setBackground(_rowBackground);
        }
        showMaxAndAlmostMax();
    }

    private void loadPositionView() {
        if (ScoringModel.model().settings().updateUserPositionsEnabled()) {
            positionView.text(_user.result().position()).show();
        } else {
            // Collapses the position field completely when position updates are disabled.
            positionView.gone(true);
        }
    }

    private void loadPositionChange() {
        if (ScoringModel.model().settings().updateUserPositionsEnabled()) {
            // The arrow is visible only when the result has a position change.
            positionChangeImage.image(getPositionChangeImage()).visible(set(_user.result().positionChange()));
        } else {
            positionChangeImage.gone(true);
        }
    }

    private void showMaxAndAlmostMax() {
        DistanceMaxAndAlmostMax maxAndAlmostMax = getAllDistancesMaxAndAlmostMax();
        // The value is null when every distance is a shoot-off or there are no distances. An
        // undefined combined value hides the max row.
        if (is(maxAndAlmostMax)) {
            if (maxAndAlmostMax.undefined()) {
                view(R.id.scoring_item_max_almost_max).hide();
                return;
            }
            view(R.id.scoring_item_max_almost_max).show();
            setText(R.id.scoring_item_max_value, maxAndAlmostMax.maxRing() + ": " + maxAndAlmostMax.maxValue());
            setText(R.id.scoring_item_almost_max_value, maxAndAlmostMax.almostMaxRing() + ": " + maxAndAlmostMax.almostMaxValue());
        }
    }

    private DistanceMaxAndAlmostMax getAllDistancesMaxAndAlmostMax() {
        // The first qualifying distance's value becomes the accumulator, and each later distance
        // is merged into it with add. Shoot-off distances never take part.
        DistanceMaxAndAlmostMax result = null;
        for (ResultDay day : _user.result().days()) {
            for (ResultDistance distance : day.distances()) {
                if (distance.isShootOff()) {
                    continue;
                }
                DistanceMaxAndAlmostMax maxAndAlmostMax = distance.countMaxAndAlmostMax(_targetFaces.findFaceByID(distance.targetFaceID()));
                if (no(result)) {
                    result = maxAndAlmostMax;
                } else {
                    result.add(maxAndAlmostMax);
                }
            }
        }
        return result;
    }

    /**
     * Increase maps to the up arrow and Decrease to the down arrow. Same, and any other value
     * including none, maps to the circle.
     */
    public int getPositionChangeImage() {
        if (_user.result().positionChange() == Result.PositionChange.Increase) {
            return R.drawable.up;
        } else if (_user.result().positionChange() == Result.PositionChange.Decrease) {
            return R.drawable.down;
        } else if (_user.result().positionChange() == Result.PositionChange.Same) {
            return R.drawable.circle;
        }
        return R.drawable.circle;
    }

    private void updateFinalSum() {
        // Same layout rule as the detail screen: the set score goes in the large field and the
        // arrow total in brackets in the small one.
        if (is(_user.setSystemScore())) {
            setText(R.id.scoring_item_sum_small, "(" + _user.result().finalResult() + ")");
            setText(R.id.scoring_item_sum, "" + _user.setSystemScore());
        } else {
            setText(R.id.scoring_item_sum, _user.result().finalResult());
            hide(R.id.scoring_item_sum_small);
        }
    }

    public void updateOffline() {
        // The marker is visible only while the result is unsaved; tapping it sends this archer's
        // result to the server again.
        view(R.id.scoring_item_save_progress).visible(_user.result().isUnsaved()).onClick((v) -> {
            ScoringModel.model().server().saveScoringUserResult(_user);
        });
    }

}
