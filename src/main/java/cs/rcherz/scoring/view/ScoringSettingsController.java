/*
 * Builds the settings screen and writes each control's changes straight back into ScoringModel.
 * onCreate fills the controls from current settings before attaching their listeners, so building
 * the screen does not write anything back. Save timers, ping interval, location and user-position
 * switches are added through one FormFields group that is finished after all of them. The
 * auto-reconnect switch, the interval spinner and the auto-start switch are wired directly.
 * Spinner values are handled as strings and parsed to numbers on selection.
 */
package cs.rcherz.scoring.view;

import cs.android.view.adapter.CSOnSpinnerSelected;
import cs.android.viewbase.CSInViewController;
import cs.android.viewbase.CSOnMenu;
import cs.java.collections.CSList;
import cs.rcherz.scoring.R;
import cs.rcherz.scoring.model.ScoringModel;
import cs.rcherz.view.form.FormFields;
import cs.rcherz.view.main.RcherzController;

import static cs.java.lang.CSLang.asDouble;
import static cs.java.lang.CSLang.asInt;
import static cs.java.lang.CSLang.asString;
import static cs.java.lang.CSLang.list;

public class ScoringSettingsController extends RcherzController {

//-----------------------------------------------------------------------------------------------

ScoringSettingsController(CSInViewController parent) {
	// The screen content comes from the settings layout resource.
	super(parent, layout(R.layout.settings));
}

//-----------------------------------------------------------------------------------------------

@Override
public void onPrepareOptionsMenu(CSOnMenu menu) {
	super.onPrepareOptionsMenu(menu);
	// The settings menu entry is hidden here because this screen is already open.
	menu.hide(R.id.menu_settings);
}

//-----------------------------------------------------------------------------------------------

@Override
protected void onCreate() {
	super.onCreate();
	getCompound(R.id.settings_background_protect_switch).setChecked(ScoringModel.model().settings().backgroundProtect());
	getCompound(R.id.settings_background_protect_switch).setOnCheckedChangeListener((check, checked) -> {
		ScoringModel.model().settings().backgroundProtectMode(checked);
	});

	// All fields of this group must be added before finish is called, in the order they should
	// appear.
	FormFields formFields = new FormFields(this, R.id.settings_form_fields_scoring);
	addScoringSaveInterval(formFields);
	addScoringSaveIntervalAfterFailure(formFields);
	addPingInterval(formFields);
	addUpdateLocation(formFields);
	addGetUserPosition(formFields);
	formFields.finish();

	getCompound(R.id.settings_scoring_auto_connect_switch).setChecked(ScoringModel.model().settings().autoReconnectEnabled());
	getCompound(R.id.settings_scoring_auto_connect_switch).setOnCheckedChangeListener((button, checked) -> {
		// The checked state is read from settings but written through the scoring's autoConnect
		// object.
		ScoringModel.model().scoring().autoConnect.enabled(checked);
	});
	// The spinner is preselected with the saved interval as a string, for example 300 selects
	// "300".
	initSpinner(R.id.settings_scoring_auto_connect_interval_spinner, RECONNECT_INTERVAL_VALUES, asString(ScoringModel.model().settings().autoReconnectIntervalSeconds()));
	getSpinner(R.id.settings_scoring_auto_connect_interval_spinner).setOnItemSelectedListener(new CSOnSpinnerSelected() {
		@Override
		protected void onItemSelected(int position) {
			// The selected position indexes RECONNECT_INTERVAL_VALUES, so the spinner entries must
			// keep that order. For example, position 2 gives "60", stored as 60 seconds.
			ScoringModel.model().settings().autoReconnectIntervalSeconds(asInt(RECONNECT_INTERVAL_VALUES.at(position)));
		}
	});

	getCompound(R.id.settings_scoring_auto_start).setChecked(ScoringModel.model().settings().autoStartOnBoot());
	getCompound(R.id.settings_scoring_auto_start).setOnCheckedChangeListener((button, checked) -> {
		ScoringModel.model().settings().autoStartOnBoot(checked);
	});
}

//-----------------------------------------------------------------------------------------------

private void addScoringSaveInterval(FormFields ff) {
	// Choices come from the resource array, and the saved seconds as a string pick the current
	// entry. The chosen string is parsed to whole seconds.
	ff.addSpinner("Scoring save interval in seconds", R.array.setting_scoring_save_timer_delay_values,
		"" + ScoringModel.model().settings().saveTimerIntervalSec(),
		s -> {
			ScoringModel.model().settings().saveTimerIntervalSec(asInt(s));
		});
}

//-----------------------------------------------------------------------------------------------

private void addScoringSaveIntervalAfterFailure(FormFields ff) {
	// Uses the same choice array as the normal save interval, so both settings offer identical
	// values.
	ff.addSpinner("Scoring save interval after failure in seconds", R.array.setting_scoring_save_timer_delay_values,
		"" + ScoringModel.model().settings().saveTimerIntervalAfterFailureSec(),
		s -> {
			ScoringModel.model().settings().saveTimerIntervalAfterFailureSec(asInt(s));
		});
}

//-----------------------------------------------------------------------------------------------

private void addPingInterval(FormFields ff) {
	// The setting is stored in seconds but shown in minutes.
	int value = ScoringModel.model().settings().pingIntervalSec();
	// fractional minutes only below one minute, whole minutes otherwise
	Number init = value < 60 ? (Number) (value/60d) : (Number) (value/60);
	ff.addSpinner("Ping interval in minutes", R.array.setting_scoring_ping_values,
		asString(init),
		s -> {
			// Converts the chosen minutes back to seconds, for example "0.5" gives 30 and "2"
			// gives 120. The cast drops any fraction of a second.
			ScoringModel.model().settings().pingIntervalSec((int) (asDouble(s) * 60));
		});
}

//-----------------------------------------------------------------------------------------------

private void addUpdateLocation(FormFields ff) {
	// This controller is passed along with the new state when the location setting is changed.
	ff.addSwitch("Update location", ScoringModel.model().location().updateWhenScoring(),
		(button, checked) -> {
			ScoringModel.model().location().updateWhenScoring(checked, this);
		});
}

//-----------------------------------------------------------------------------------------------

private void addGetUserPosition(FormFields ff) {
	ff.addSwitch("Get user position", ScoringModel.model().settings().updateUserPositionsEnabled(),
	             (button, checked) -> {
		             ScoringModel.model().settings().updateUserPositionsEnabled(checked);
	             });
}

//--------------------------------------------------------------------------------------------------
// reconnect interval constants
//--------------------------------------------------------------------------------------------------
public static final String RECONNECT_INTERVAL_DEFAULT                 = "300";
/**
 * Values are seconds as strings in ascending order, and the default "300" is the last entry.
 */
private static final CSList<String> RECONNECT_INTERVAL_VALUES         = list("15", "30", "60", "90", "120", "150", "200", "300");
}
