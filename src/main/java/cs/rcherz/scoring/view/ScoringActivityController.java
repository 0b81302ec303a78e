/*
 * Adds background protection to the scoring activity. When the user leaves the app and protect
 * mode is on, an alarm at once relaunches the same activity with a marker extra. When that marker
 * arrives, a dialog asks whether to really go home, and confirming sets a one-shot flag so the
 * next departure is let through. On creation it also starts location handling and registers a
 * crash handler that restarts the app.
 */
package cs.rcherz.scoring.view;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import cs.android.CSAndroidApplication;
import cs.android.view.CSAlertDialog;
import cs.rcherz.scoring.R;
import cs.rcherz.scoring.ScoringApplicationUpdateController;
import cs.rcherz.view.main.ActivityController;
import cs.rcherz.view.main.RcherzController;

import static android.app.PendingIntent.FLAG_IMMUTABLE;
import static android.app.PendingIntent.FLAG_UPDATE_CURRENT;
import static android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP;
import static android.os.Build.VERSION.SDK_INT;
import static android.os.Build.VERSION_CODES.M;
import static cs.rcherz.scoring.model.ScoringModel.model;
import static java.lang.System.currentTimeMillis;

public class ScoringActivityController extends ActivityController {

    private static final String SCORING_MODE_PROTECTED_HOME = "scoring_mode_protected_home";
    /**
     * Set only when the user confirms leaving. The next doScoringModeProtectHome call consumes it,
     * so that one departure is not bounced back.
     */
    private boolean _goHome;

    ScoringActivityController(RcherzController parent) {
        super(parent);
        // Created for its side effects with this controller as parent, and never stored.
        new ScoringApplicationUpdateController(this);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // Handles the marker when the protect alarm created the activity from scratch.
        checkAfterHome(intent());
        model().location().initialize(this);
        addCrashRestartApplicationHandler(new Intent(intent()));
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Starting another activity or showing a permission request also triggers this hint, so
        // those cases are excluded from the protection.
        if (!activity().isStartingActivity() && !activity().isRequestingPermissions())
            doScoringModeProtectHome();
    }

    // Brings the activity back right away when the user leaves it, unless leaving was confirmed
    private void doScoringModeProtectHome() {
        if (!model().settings().backgroundProtect()) return;
        if (_goHome) {
            _goHome = false;
            return;
        }
        // Copies the current launch intent so the same activity is targeted. Its flags are kept,
        // and SINGLE_TOP is added so a running instance receives onNewIntent instead of being
        // duplicated.
        Intent intent = new Intent(intent());
        intent.putExtra(SCORING_MODE_PROTECTED_HOME, true);
        intent.setFlags(intent().getFlags());
        intent.addFlags(FLAG_ACTIVITY_SINGLE_TOP);
        // With request code 0 reused, FLAG_UPDATE_CURRENT makes the existing pending intent take
        // over the new extras.
        int flags = FLAG_UPDATE_CURRENT;
        if (SDK_INT >= M) flags |= FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getActivity(CSAndroidApplication.instance(),
                0, intent, flags);
        // A trigger time 30 ms in the past makes the alarm fire immediately. RTC does not wake a
        // sleeping device.
        getAlarmManager().set(AlarmManager.RTC, currentTimeMillis() - 30, pendingIntent);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Checks for the marker before the base class handles the new intent.
        checkAfterHome(intent);
        super.onNewIntent(intent);
    }


    private void checkAfterHome(Intent intent) {
        if (intent.hasExtra(SCORING_MODE_PROTECTED_HOME)) {
            // Removing the extra keeps onResume, which calls this check again, from showing the
            // dialog a second time.
            intent.removeExtra(SCORING_MODE_PROTECTED_HOME);
            showHomeDialog();
        }
    }

    private void showHomeDialog() {
        new CSAlertDialog(this).show("", "Go to Home screen from " + string(R.string.app_name) + " ?",
                R.string.dialog_ok, R.string.dialog_cancel, button -> {
                    if (button == R.string.dialog_ok) {
                        // Must be set before goHome, because goHome triggers onUserLeaveHint,
                        // which would otherwise bounce the user straight back.
                        _goHome = true;
                        goHome();
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        checkAfterHome(intent());
    }

}
