/*
 * Gives other scoring controllers shared helpers that sit on top of the ScoringModel singleton. It
 * hides the about and settings menu items while competition mode is on. Each on...Response method
 * replays the model's last stored response to its callback and then calls it again on every later
 * matching event. It also shows the competition code dialog that reports through a Boolean
 * callback. The menu items are created as fields and are bound to visibility only on the first
 * resume.
 */
package cs.rcherz.scoring.view;

import android.text.InputType;

import cs.android.rpc.CSResponse;
import cs.android.view.CSAlertDialog;
import cs.android.viewbase.CSMenuItem;
import cs.java.callback.CSRunWith;
import cs.rcherz.scoring.R;
import cs.rcherz.scoring.data.ScoringCompetition;
import cs.rcherz.scoring.model.ScoringModel;
import cs.rcherz.view.main.RcherzController;

import static cs.java.lang.CSLang.equal;
import static cs.java.lang.CSLang.is;

class ScoringUtilityController extends RcherzController {

//-----------------------------------------------------------------------------------------------

ScoringUtilityController(RcherzController parent) {
	super(parent);
}

//-----------------------------------------------------------------------------------------------

@Override
protected void onResumeFirstTime() {
	super.onResumeFirstTime();
	// Both menu items are hidden or shown together, once now and again on every mode change.
	handleCompetitionModeMenuItemsVisibility(_aboutMenuItem, _settingsMenuItem);
}

//-----------------------------------------------------------------------------------------------

public void handleCompetitionModeMenuItemsVisibility(CSMenuItem... items) {
	// The current mode is applied at once, so items are correct even before any change event
	// arrives.
	updateMenuItemsVisibility(items);

	// The event's flag is ignored; each update reads isCompetitionMode from the model again.
	listen(ScoringModel.model().eventCompetitionModeChange).add((registration, isCompetitionMode) -> updateMenuItemsVisibility(items));
}

//-----------------------------------------------------------------------------------------------

private void updateMenuItemsVisibility(CSMenuItem... items) {
	for (CSMenuItem item : items) {
		item.visible(!ScoringModel.model().isCompetitionMode());
	}
}

//-----------------------------------------------------------------------------------------------

public void onClearScoringResponse(CSRunWith<CSResponse> onClearResponse) {
	// A response that arrived before this call is delivered at once, and every later clear event
	// delivers it again. Callbacks must therefore accept repeated calls. The same pattern is used
	// by the five methods that follow.
	if(is(ScoringModel.model().scoring().clearResponse()))
		onClearResponse.run(ScoringModel.model().scoring().clearResponse());
	listen(ScoringModel.model().scoring().eventClear).add((registration, argument) -> {
		onClearResponse.run(ScoringModel.model().scoring().clearResponse());
	});
}

//-----------------------------------------------------------------------------------------------

public void onLoadUsersResponse(CSRunWith<CSResponse> onLoadResponse) {
	if(is(ScoringModel.model().scoring().loadUsersResponse()))
		onLoadResponse.run(ScoringModel.model().scoring().loadUsersResponse());
	listen(ScoringModel.model().scoring().eventLoadUsers).add((registration, argument) -> {
		onLoadResponse.run(ScoringModel.model().scoring().loadUsersResponse());
	});
}

//-----------------------------------------------------------------------------------------------

public void onRegisterToTargetResponse(CSRunWith<CSResponse<ScoringCompetition>> onResponse) {
	if(is(ScoringModel.model().scoring().registerToTargetResponse()))
		onResponse.run(ScoringModel.model().scoring().registerToTargetResponse());
	listen(ScoringModel.model().scoring().eventRegisterTarget).add((registration, argument) -> {
		onResponse.run(ScoringModel.model().scoring().registerToTargetResponse());
	});
}

//-----------------------------------------------------------------------------------------------

public void onSetWinnerResponse(CSRunWith<CSResponse> onResponse) {
	if(is(ScoringModel.model().scoring().setWinnerResponse()))
		onResponse.run(ScoringModel.model().scoring().setWinnerResponse());
	listen(ScoringModel.model().scoring().eventSetWinner).add((registration, argument) -> {
		onResponse.run(ScoringModel.model().scoring().setWinnerResponse());
	});
}

//-----------------------------------------------------------------------------------------------

public void onStartScoringResponse(CSRunWith<CSResponse> onResponse) {
	if(is(ScoringModel.model().scoring().startResponse()))
		onResponse.run(ScoringModel.model().scoring().startResponse());
	listen(ScoringModel.model().scoring().eventStart).add((registration, argument) -> {
		onResponse.run(ScoringModel.model().scoring().startResponse());
	});
}

//-----------------------------------------------------------------------------------------------

public void onStopScoringResponse(CSRunWith<CSResponse> onResponse) {
	if(is(ScoringModel.model().scoring().stopResponse()))
		onResponse.run(ScoringModel.model().scoring().stopResponse());
	listen(ScoringModel.model().scoring().eventStop).add((registration, argument) -> {
		onResponse.run(ScoringModel.model().scoring().stopResponse());
	});
}

//-----------------------------------------------------------------------------------------------

public void showEnterScoringCompetitionCodeDialog(CSRunWith<Boolean> onResult) {
	// The code is entered in a masked password-style field.
	new CSAlertDialog(this).text("Enter competition code", null).inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD).buttons("OK", "Cancel", (btn,dlg) -> {
		// Any button other than "OK", including "Cancel", reports false without checking the code.
		if (!btn.equals("OK")) {
			onResult.run(false);
		} else {
			// The entered text must equal the competition pin. A mismatch shows a short message
			// and reports false, so the callback runs exactly once per button press.
			if (equal(ScoringModel.model().scoring().competition().pin(), dlg.inputFieldText())) {
				onResult.run(true);
			} else {
				snackBar("Wrong competition code");
				onResult.run(false);
			}
		}
	}).show();
}
//-----------------------------------------------------------------------------------------------

private final CSMenuItem _aboutMenuItem = menu(R.id.menu_about)
	.onClick(() -> new ScoringAboutController(inView()).show());

/**
 * Each item opens its screen in this controller's inView() when tapped.
 */
private final CSMenuItem _settingsMenuItem = menu(R.id.menu_settings)
	.onClick(() -> new ScoringSettingsController(inView()).show());

}
