/*
 * Detail screen for one archer during scoring. It shows the competition header, the archer's info
 * and total, a head-to-head winner switch, and a ScoringDistanceView for every distance of every
 * day. Each distance view is followed by a ScoringDistanceSumView unless the distance is a
 * shoot-off. A distance view reports which end widget and sum view are being edited. When a
 * ResultKeyboardController hides, the total is recomputed and those views are told editing
 * finished. For an archer with no photo, tapping the image picks one through GetImageController
 * and uploads it.
 */
package cs.rcherz.scoring.view;

import android.view.View;
import android.widget.CompoundButton;

import cs.android.view.adapter.CSClick;
import cs.android.viewbase.CSViewController;
import cs.java.callback.CSRunWith;
import cs.rcherz.data.main.UploadProfileImageData;
import cs.rcherz.data.results.ResultDay;
import cs.rcherz.data.results.ResultDistance;
import cs.rcherz.data.targetfaces.TargetFace;
import cs.rcherz.data.targetfaces.TargetFaces;
import cs.rcherz.scoring.R;
import cs.rcherz.scoring.data.ScoringUser;
import cs.rcherz.scoring.model.ScoringModel;
import cs.rcherz.view.common.GetImageController;
import cs.rcherz.view.main.RcherzController;
import cs.rcherz.view.result.ResultEndWidget;
import cs.rcherz.view.result.ResultKeyboardController;

import java.io.File;

import static cs.java.lang.CSLang.instanceOf;
import static cs.java.lang.CSLang.is;

class ScoringResultController extends RcherzController implements GetImageController.GetImageListener {

    private ScoringUser _user;
    private ScoringUtilityController _scoringUtility = new ScoringUtilityController(this);
    private TargetFaces _targetFaces;
    private ScoringResultScrollController _scrollController;
    private GetImageController _imageController = new GetImageController(this, "scoring_user", "Upload user photo");
    /**
     * Set while the switch is changed from code, so the change listener does not send another
     * setWinner request.
     */
    private boolean _ignoreSetWinnerSwitch;
    /**
     * The end widget and sum view of the end most recently opened for editing; the sum view is
     * null for shoot-off distances.
     */
    private ResultEndWidget _lastOpenedEndWidget;
    private ScoringDistanceSumView _lastOpenedSumView;

    ScoringResultController(ScoringController parent, ScoringUser user, TargetFaces targetFaces) {
        super(parent.inView(), layout(R.layout.scoring_result));
        _targetFaces = targetFaces;
        // Created before onCreate runs displayDays, because every distance view calls initialize
        // on it for each end.
        _scrollController = new ScoringResultScrollController(this, user);
        _user = user;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        view(R.id.scoring_name).text(ScoringModel.model().scoring().competition().competitionName());
        view(R.id.scoring_place).text(ScoringModel.model().scoring().competition().competitionPlace());
        view(R.id.scoring_image).image(ScoringModel.model().scoring().competition().targetIcon());
        view(R.id.scoring_date).text(ScoringModel.model().scoring().competition().competitionDate());
        view(R.id.scoring_item_detail_club).text(_user.result().club()).hideIfEmpty();
        updateSum();
        view(R.id.scoring_item_detail_format).text(_user.result().formatName());
        view(R.id.scoring_item_detail_username).text(_user.name());
        view(R.id.scoring_item_detail_finalRoundName).text(_user.result().finalRoundName());
        view(R.id.scoring_item_detail_targetNumber).text(_user.targetNumber());

        view(R.id.scoring_item_detail_item_image).image(_user.photo());
        initSetWinnerSwitch();


        if (!_user.hasPhoto()) {
            view(R.id.scoring_item_detail_item_image).onClick(new CSClick() {
                @Override
                public void onClick(View v) {
                    _imageController.show();
                }
            });
        }


        displayDays();
    }

    @Override
    protected void onResumeFirstTime() {
        super.onResumeFirstTime();
        loadIsWinner();
        // After a setWinner response succeeds, the winner badge is reread from the result.
        _scoringUtility.onSetWinnerResponse(r -> response(r).onSuccess(() -> loadIsWinner()));
        // A successful clear of the scoring closes this screen.
        _scoringUtility.onClearScoringResponse(r -> r.onSuccess(() -> hide()));
    }

    @Override
    public void getImageControllerOnReady(File file) {
        response(ScoringModel.model().server().updateProfileImage(file, _user.userId()))
                .onSuccess(new CSRunWith<UploadProfileImageData>() {
                    public void run(UploadProfileImageData data) {
                        // Keeps the uploaded image's small variant as the archer's photo and shows
                        // it at once.
                        _user.photo(data.small());
                        view(R.id.scoring_item_detail_item_image).image(_user.photo());
                    }
                });
    }

    ScoringResultScrollController scrollController() {
        return _scrollController;
    }

    ScoringUtilityController scoringUtility() {
        return _scoringUtility;
    }

    @Override
    public void onInViewControllerHide(CSViewController viewController) {
        super.onInViewControllerHide(viewController);
        // Only the end keyboard triggers the refresh; other in-view controllers hiding leave the
        // sums alone.
        if (instanceOf(viewController, ResultKeyboardController.class)) {
            onEndEditorHide();
        }
    }

    private void onEndEditorHide() {
        updateSum();
        // Relies on onEditEnd having recorded a widget before the keyboard hides.
        _lastOpenedEndWidget.onEditFinished();
        if (is(_lastOpenedSumView)) {
            _lastOpenedSumView.onEditFinished();
        }
    }

    private void updateSum() {
        // With a set-system score, the large field shows the set score and the small field the
        // arrow total in brackets, for example "6" and "(287)". Without one, the large field shows
        // the total and the small field is hidden.
        if (_user.setSystemScore() != null) {
            setText(R.id.scoring_item_detail_sum_small, "(" + _user.result().finalResult() + ")");
            setText(R.id.scoring_item_detail_sum, "" + _user.setSystemScore());
        } else {
            setText(R.id.scoring_item_detail_sum, _user.result().finalResult());
            hide(R.id.scoring_item_detail_sum_small);
        }
    }

    private void initSetWinnerSwitch() {
        // The winner switch row is visible only for head-to-head results.
        show(_user.result().isHeadToHead(), R.id.scoring_result_set_winner);
        // The state is applied before the listener is attached, so the initial setChecked does not
        // send a setWinner request.
        updateSetWinnerSwitchState();
        getCompound(R.id.scoring_result_set_winner_switch).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSetWinnerSwitchChange(isChecked);
            }
        });
    }

    private void displayDays() {
        for (ResultDay day : _user.result().days()) {
            for (ResultDistance distance : day.distances()) {
                TargetFace face = _targetFaces.findFaceByID(distance.targetFaceID());
                // The sum view is captured by the anonymous distance view below, so its onEditEnd
                // passes null for shoot-offs.
                ScoringDistanceSumView sumView = distance.isShootOff() ? null : new ScoringDistanceSumView(this, distance, face);
                getLinear(R.id.scoring_item_detail_days).addView(new ScoringDistanceView(this, _user, day, distance, face) {
                    @Override
                    protected void onEditEnd(ResultEndWidget endResult) {
                        ScoringResultController.this.onEditEnd(endResult, sumView);
                    }
                }.asView());
                if (sumView != null) {
                    getLinear(R.id.scoring_item_detail_days).addView(sumView.asView());
                }
            }
        }
    }

    private void updateSetWinnerSwitchState() {
        getCompound(R.id.scoring_result_set_winner_switch).setChecked(_user.result().isWinner());
    }

    private void onSetWinnerSwitchChange(boolean isChecked) {
        if (_ignoreSetWinnerSwitch) {
            return;
        }
        // On completion the switch is reset to the isWinner value the result holds after the
        // request. The guard keeps that reset from starting a new request.
        ScoringModel.model().scoring().setWinner(_user, isChecked).onDone(this, () -> {
            _ignoreSetWinnerSwitch = true;
            updateSetWinnerSwitchState();
            _ignoreSetWinnerSwitch = false;
        });
    }

    private void onEditEnd(ResultEndWidget endResult, ScoringDistanceSumView sumView) {
        _lastOpenedEndWidget = endResult;
        _lastOpenedSumView = sumView;
    }

    private void loadIsWinner() {
        // Hidden first so that the badge stays hidden for results that are not head-to-head.
        hide(R.id.scoring_item_detail_winner);
        if (_user.result().isHeadToHead()) {
            show(_user.result().isWinner(), R.id.scoring_item_detail_winner);
        }
    }

}
