/*
 * Main screen while scoring runs: a competition header, the list of loaded archers, a per-archer
 * result editor and menu actions. Target faces are loaded from the server on create and passed to
 * each list item and result editor. The list is reloaded when the faces arrive, when model events
 * fire, and when ScoringUtilityController responses succeed. Closing a result editor reloads the
 * list, may prompt for a head-to-head winner, and otherwise updates positions. The foreground
 * service is started on first resume when a competition is set.
 */
package cs.rcherz.scoring.view;

import android.content.Intent;
import android.os.Bundle;

import cs.android.lang.CSDoLater;
import cs.android.view.CSAlertDialog;
import cs.android.view.list.CSListController;
import cs.android.viewbase.CSMenuItem;
import cs.android.viewbase.CSViewController;
import cs.rcherz.data.targetfaces.TargetFaces;
import cs.rcherz.scoring.R;
import cs.rcherz.scoring.data.ScoringUser;
import cs.rcherz.view.common.GetImageController;
import cs.rcherz.view.common.RemoveListItemsController;
import cs.rcherz.view.main.RcherzController;

import java.io.File;

import static cs.java.lang.CSLang.doLater;
import static cs.java.lang.CSLang.equal;
import static cs.java.lang.CSLang.instanceOf;
import static cs.java.lang.CSLang.is;
import static cs.java.lang.CSLang.no;
import static cs.rcherz.scoring.model.ScoringModel.model;

public class ScoringController extends RcherzController implements GetImageController.GetImageListener {
    private final ScoringUtilityController scoringUtility = new ScoringUtilityController(this);
    private final GetImageController cameraController = new GetImageController(this, "scoring_competition",
            "Add competition photo");
    private final CSListController<ScoringUser> listController;
    private final CSMenuItem addPhotoMenuItem;
    private final CSMenuItem addMenuItem;
    private final CSMenuItem endMenuItem;
    private final CSMenuItem clearMenuItem;
    private final CSMenuItem syncMenuItem;
    private final CSMenuItem syncLoadMenuItem;
    /**
     * Null until loadTargetFaces succeeds. Item views capture the value current when they are
     * created, which is why a reload follows the load.
     */
    private TargetFaces targetFaces;

    public ScoringController(ScoringActivity activity) {
        super(activity, layout(R.layout.scoring));
        // Attaches the background-protect and crash-restart behaviour to this screen.
        new ScoringActivityController(this);
        listController = new CSListController<ScoringUser>(this, R.id.scoring_list,
                position -> new ScoringResultItemView(this, targetFaces));
        listController.onItemClick((position, view) -> new ScoringResultController(this,
                        model().scoring().users.get(position), targetFaces).show())
                .setEmptyText(R.id.scoring_list_empty, "No archers loaded");

        // Multi-select removal: after the confirmation question, the selected users are removed
        // through the model, and the screen reloads on success.
        new RemoveListItemsController<ScoringUser>(this, listController,
                R.string.clear_selected_users_scoring_question, list -> response(model().scoring()
                .removeUsers(list)).onSuccess(this::reload));

        addPhotoMenuItem = menu(R.id.menu_add_photo).onClick(this::onCameraClick);
        addMenuItem = menu(R.id.menu_add_archer).onClick(this::onAddClick);
        endMenuItem = menu(R.id.menu_scoring_end_scoring).onClick(this::onEndClick);
        clearMenuItem = menu(R.id.menu_scoring_clear_users).onClick(this::onClearUsersClick);
        syncMenuItem = menu(R.id.menu_push_sync).onClick(() -> model().commands().syncPushMessages());
        syncLoadMenuItem = menu(R.id.menu_push_sync_load_users).onClick(()
                -> model().commands().syncPendingLoadUsers());
        CSMenuItem competitionModeItem = menu(R.id.menu_scoring_competition_mode);
        // checked is the state the user asked for. It is applied only if the code dialog unlocks.
        // Either way the item is reset to the model's mode, so a failed unlock reverts the tick:
        // checking it and entering a wrong code leaves it unchecked.
        competitionModeItem.onClick(checked ->
                scoringUtility.showEnterScoringCompetitionCodeDialog(unlocked -> {
                    if (unlocked) model().competitionMode(checked);
                    competitionModeItem.checked(model().isCompetitionMode());
                })).checked(model().isCompetitionMode());
        // Keeps the menu tick in step with mode changes made anywhere else.
        listen(model().eventCompetitionModeChange).add((registration, on) -> competitionModeItem.checked(on));

    }

    private void reload() {
        listController.reload(model().scoring().users);
        displayCompetition();
    }

    private void onEndClick() {
        new CSAlertDialog(this).show(0, R.string.end_scoring_question,
                R.string.dialog_ok, R.string.dialog_cancel, button -> {
                    // The screen switches after stopping through onStopScoringResponse, which
                    // restarts the activity so ScoringActivity picks its controller again based on
                    // isStarted.
                    if (button == R.string.dialog_ok) model().scoring().stop();
                });
    }

    private void onClearUsersClick() {
        new CSAlertDialog(this).show(0, R.string.clear_users_scoring_question,
                R.string.dialog_ok, R.string.dialog_cancel, button -> {
                    // The list refreshes through the onClearScoringResponse listener, not here.
                    if (button == R.string.dialog_ok) model().scoring().clear();
                });
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The refresh spinner is stopped in onDone, so it ends whether the push sync succeeds or
        // fails.
        getPull(R.id.scoring_list_pull).setOnRefreshListener(() -> model().commands().
                syncPushMessages().onDone(() ->
                        getPull(R.id.scoring_list_pull).setRefreshing(false)));
        loadTargetFaces();
        view(R.id.scoring_app_version).text(getPackageInfo().versionName + " "
                + getPackageInfo().versionCode);
    }

    @Override
    public void onResumeFirstTime() {
        super.onResumeFirstTime();
        ScoringPermissionsRequester.requestPermissions(this);
        // The service keeps the app in the foreground only while a competition is present.
        if (model().scoring().competition != null)
            startService(new Intent(this, RcherzScoringService.class));
        displayCompetition();
        // If the faces are not loaded yet, the reload happens when loadTargetFaces succeeds
        // instead.
        if (model().scoring().isStarted() && is(targetFaces)) reload();
        listen(model().scoring().eventPositionsUpdated).add((registration, value) -> reload());
        listen(model().scoring().eventCompetitionUpdated).add((registration, value) -> reload());
        scoringUtility.onLoadUsersResponse(response -> response(response).onSuccess(this::reload));
        scoringUtility.onClearScoringResponse(response -> response(response).onSuccess(this::reload));
        scoringUtility.onRegisterToTargetResponse(response -> response(response).onSuccess(this::reload));
        scoringUtility.onStopScoringResponse(response -> response(response).onSuccess(this::restartActivity));
        // Hands the six menu items to the utility controller so it can manage them for competition
        // mode.
        scoringUtility.handleCompetitionModeMenuItemsVisibility(addPhotoMenuItem, addMenuItem,
                clearMenuItem, endMenuItem, syncLoadMenuItem, syncMenuItem);
    }

    private void displayCompetition() {
        // The header is read fresh from the model on every reload and expects a current
        // competition.
        view(R.id.scoring_competition_icon).view(R.id.image_view).image(model().scoring()
                .competition().competitionIcon());
        view(R.id.scoring_name).text(model().scoring().competition().competitionName());
        view(R.id.scoring_date).text(model().scoring().competition().competitionDate());
        view(R.id.scoring_place).text(model().scoring().competition().competitionPlace());
        view(R.id.scoring_shooting_place).text(model().scoring().competition().shootingPlace());
        view(R.id.scoring_target_icon).image(model().scoring().competition().targetIcon());
        view(R.id.scoring_target_number).text(model().scoring().targetId());
        // The target block is shown only when is() holds for the target id.
        view(R.id.scoring_target_view).visible(is(model().scoring().targetId()));
    }

    @Override
    public void onInViewControllerHide(CSViewController controller) {
        super.onInViewControllerHide(controller);
        // Only closing a result editor triggers the follow-up; other in-view controllers just use
        // the base behaviour.
        if (instanceOf(controller, ScoringResultController.class)) onResultControllerHide();
    }

    private void onResultControllerHide() {
        reload();
        inviteUserToSetWinnerManuallyIfNeeded();
        // Positions are recomputed only for competitions that are not head-to-head; those go
        // through the winner prompt instead.
        if (!model().scoring().competition().isHeadToHead())
            model().scoring().updateUsersPositions();
    }

    private void inviteUserToSetWinnerManuallyIfNeeded() {
        // Prompts only for head-to-head competitions where the model reports that the user must
        // set the winner, which the dialog text describes as a tied shoot-off.
        if (!model().scoring().competition().isHeadToHead() ||
                !model().scoring().isUserShouldSetWinner()) return;
        new CSAlertDialog(this).buttons(model().scoring().users.first().name(),
                model().scoring().users.second().name(), string(R.string.button_cancel),
                (s, dialog) -> {
                    if (equal(s, string(R.string.button_cancel))) return;
                    // A label equal to the first user's name picks the first user, and any other
                    // non-cancel label picks the second. Two users with the same name therefore
                    // both resolve to the first.
                    ScoringUser user = equal(s, model().scoring().users.first().name()) ?
                            model().scoring().users.first() :
                            model().scoring().users.second();
                    // The chosen user is passed with true, and the list reloads once the request
                    // succeeds.
                    response(model().scoring().setWinner(user, true)).onSuccess(this::reload);
                }).text("", "Users have same shoot off result, choose a winner please").show();
    }

    private void onCameraClick() {
        cameraController.show();
    }

    private void onAddClick() {
        new ScoringCodeDialog(inView()).show();
    }

    @Override
    public void getImageControllerOnReady(File file) {
        // Uploads into the competition's gallery by its UUID together with the competition id; the
        // snackbar appears only on success.
        response(model().server().uploadCompetitionPhoto(file,
                model().scoring().competition().galleryUUID(),
                model().scoring().competitionId()))
                .onSuccess(() -> snackBar("Photo uploaded successfully"));
    }

    private void loadTargetFaces() {
        // Skips the request once faces are loaded; retries run through this same check.
        if (no(targetFaces)) {
            // The request runs with a progress indicator and with caching turned on.
            progress(model().server().loadTargetFaces().cache(true))
                    .onSuccess(loadedFaces -> {
                        targetFaces = loadedFaces;
                        reload();
                    }).onFailed(() -> {
                CSAlertDialog dialog = new CSAlertDialog(this);
                // Automatic retry after 15000 ms closes the dialog and loads again. Pressing Retry
                // stops this timer first, so only one retry runs.
                CSDoLater doLater = doLater(15000, () -> {
                    dialog.hide();
                    loadTargetFaces();
                });
                dialog.cancelable(false).buttons("Retry", null, (s, retryDialog) -> {
                    doLater.stop();
                    loadTargetFaces();
                }).text("Loading offline data failed","Check your internet connection and retry please. Retrying in 15 seconds...").show();
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
