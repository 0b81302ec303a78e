/*
 * Preparation screen before scoring starts: it lists the archers loaded into the scoring model,
 * lets each be deleted, opens the code dialog from the add menu and starts scoring from the start
 * button. The list, the start button's visibility and the automatic opening of the code dialog all
 * derive from ScoringModel's users, so reload runs after each change. The in-view frame is
 * customized so that back and hide cannot dismiss the code dialog while no archers exist. On
 * resume, a scoring session that has already started restarts the activity. Responses to loading
 * users, registering to a target and starting scoring trigger a reload or a restart.
 */
package cs.rcherz.scoring.view;

import android.view.View;

import cs.android.view.list.CSListController;
import cs.android.viewbase.CSInViewController;
import cs.android.viewbase.CSView;
import cs.java.lang.CSValue;
import cs.rcherz.scoring.R;
import cs.rcherz.scoring.data.ScoringUser;
import cs.rcherz.scoring.model.ScoringModel;
import cs.rcherz.view.main.RcherzController;

import static cs.java.lang.CSLang.empty;
import static cs.java.lang.CSLang.fire;
import static cs.java.lang.CSLang.instanceOf;

public class ScoringPrepareController extends RcherzController {

    private final CSListController<ScoringUser> _listController;
    private final ScoringUtilityController _scoringUtility = new ScoringUtilityController(this);
    CSView<View> startButton = view(R.id.scoring_prepare_button_start);

    public ScoringPrepareController(ScoringActivity parent) {
        super(parent, layout(R.layout.scoring_prepare));
        new ScoringActivityController(this);
        // Each row is a ScoringPrepareResultItemView bound to this controller, so its delete
        // button can call delete.
        _listController = new CSListController<>(this, R.id.scoring_prepare_grid, e -> new ScoringPrepareResultItemView(this));
        _listController.setEmptyView(R.id.scoring_prepare_list_empty).text("Add archers for scoring");
        menu(R.id.menu_add).onClick(this::showCodeDialog);

    }

    private void showCodeDialog() {
        new ScoringCodeDialog(inView()).show();
    }

    void delete(ScoringUser user) {
        ScoringModel.model().scoring().remove(user);
        reload();
        updateStartButtonEnabled();
    }

    private void reload() {
        _listController.reload(ScoringModel.model().scoring().users);
        updateStartButtonEnabled();
        // An empty list opens the code dialog again, so deleting the last archer asks for a new
        // code right away.
        if (ScoringModel.model().scoring().users.isEmpty()) {
            showCodeDialog();
        }
    }

    private void updateStartButtonEnabled() {
        if (empty(ScoringModel.model().scoring().users)) {
            startButton.hide();
        } else {
            startButton.fadeIn();
        }
    }

    @Override
    protected CSInViewController createInView() {
        return new CSInViewController(this, R.id.top_frame){
            @Override
            public void onBackPressed(CSValue<Boolean> doGoBack) {
                // Listeners on onBack can veto going back by setting doGoBack to false, and
                // onGoBack can veto it afterwards.
                fire(onBack, doGoBack);
                if (doGoBack.get()) {
                    doGoBack.set(onGoBack());
                }
                if (isVisible() && doGoBack.get()) {
                    // A visible child consumes back and is hidden. The exception is the code
                    // dialog with no archers: doGoBack stays true there and back proceeds past the
                    // screen.
                    if (!instanceOf(controller(), ScoringCodeDialog.class) || ScoringModel.model().scoring().users.hasItems()) {
                        doGoBack.set(false);
                        hide();
                    }
                }
            }

            // The code dialog stays open until at least one archer is added
            @Override
            public CSView<View> hide() {
                if (instanceOf(controller(), ScoringCodeDialog.class) && ScoringModel.model().scoring().users.isEmpty()) {
                    return this;
                }
                return super.hide();
            }
        };
    }

    @Override
    public void onResumeNative() {
        // A session that has already started is never resumed on this screen; the activity is
        // restarted instead.
        if (ScoringModel.model().scoring().isStarted()) {
            restartActivity();
        } else {
            super.onResumeNative();
        }
    }

    @Override
    public void onResumeFirstTime() {
        super.onResumeFirstTime();
        ScoringPermissionsRequester.requestPermissions(this);
        // Shows the version name and version code side by side, separated by a space.
        view(R.id.scoring_prepare_app_version).text(getPackageInfo().versionName + " " + getPackageInfo().versionCode);
        startButton.onClick((v) -> {
            ScoringModel.model().scoring().start();
        });
        reload();
        // These response handlers are registered once, on the first resume; a successful load of
        // users only refreshes the list.
        _scoringUtility.onLoadUsersResponse(r -> response(r).onSuccess(() -> {
            reload();
        }));
        _scoringUtility.onRegisterToTargetResponse(r -> response(r).onSuccess(() -> {
            restartActivity();
        }));
        _scoringUtility.onStartScoringResponse(r -> response(r).onSuccess(() -> {
            restartActivity();
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        updateStartButtonEnabled();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
