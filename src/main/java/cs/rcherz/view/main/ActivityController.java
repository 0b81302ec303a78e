/*
 * Base for controllers that own an activity screen. It adds an action bar controller, inflates the
 * shared options menu and maps the up arrow to goBack. It asks before the last screen of the task
 * exits. It keeps WebView cookies enabled, syncing them on pause and stopping sync on resume, and
 * on resume it checks Play Services except in Amazon builds. Subclasses may install a handler that
 * schedules a relaunch three seconds after an uncaught exception, then passes the exception to the
 * model's default handler.
 */
package cs.rcherz.view.main;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cs.android.CSAndroidApplication;
import cs.android.view.CSAlertDialog;
import cs.android.viewbase.CSOnMenu;
import cs.android.viewbase.CSOnMenuItem;
import cs.java.lang.CSValue;
import cs.rcherz.R;
import cs.rcherz.model.main.RcherzModel;

import java.lang.Thread.UncaughtExceptionHandler;

import static cs.java.lang.CSLang.no;

public abstract class ActivityController extends RcherzController {

	public ActivityController(RcherzController parent) {
		super(parent);
		// The action bar controller is created under the same parent as this controller, and no
		// reference to it is kept.
		new ActionBarController(parent);
	}

	@Override
	public void onBackPressed(CSValue<Boolean> allowInvokeSystemBack) {
		super.onBackPressed(allowInvokeSystemBack);
		// The exit prompt applies only when the parent has no parent and back would leave the task
		// root; clearing the flag stops the system back so the dialog decides.
		if (no(parent().parent())) {
			if (allowInvokeSystemBack.get() && activity().isTaskRoot()) {
				allowInvokeSystemBack.set(false);
				showExitDialog();
			}
		}
	}

	private void showExitDialog() {
		// OK finishes the activity and notifies the model; Cancel leaves the screen as it is.
		new CSAlertDialog(this).show("", "Do you want to exit " + RcherzModel.model().name() + " ?", R.string.dialog_ok, R.string.dialog_cancel, (button) -> {
			if (button == R.string.dialog_ok) onFinishMainActivity();
		});
	}

	private void onFinishMainActivity() {
		activity().finish();
		RcherzModel.model().onMainActivityFinished(this.activity());
	}

	@Override
	public void onCreateOptionsMenu(CSOnMenu menu) {
		super.onCreateOptionsMenu(menu);
		menu.inflate(R.menu.menu);
	}

	@Override
	public void onOptionsItemSelected(CSOnMenuItem item) {
		super.onOptionsItemSelected(item);
		// The toolbar's up arrow (android.R.id.home) navigates back inside the app rather than
		// through the system.
		if (item.consume(android.R.id.home)) {
			goBack();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Sync cookies
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passing the same value as both flags and mask turns hardware acceleration on without
		// changing the window's other flags.
		activity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	@Override
	protected void onCreateFirstTime() {
		super.onCreateFirstTime();
		// Only a task-root activity is registered with the model, and only in onCreateFirstTime.
		if (activity().isTaskRoot()) RcherzModel.model().onRootActivityCreate(this);
	}

	@Override
	protected void onCreate() {
		super.onCreate();
		// The sync manager must exist before onPause and onResume call
		// CookieSyncManager.getInstance, which throws if createInstance was never called.
		CookieSyncManager.createInstance(activity());
		CookieManager.getInstance().setAcceptCookie(true);
	}

	protected void addCrashRestartApplicationHandler(final Intent intentAlarm) {
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				// Restart application after crash
				intentAlarm.setFlags(intent().getFlags());
				// From Android M on, the pending intent is immutable; FLAG_UPDATE_CURRENT replaces
				// the extras of an existing pending intent with request code 0.
				int intentFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
				PendingIntent pendingIntent = PendingIntent.getActivity(CSAndroidApplication.instance(), 0, intentAlarm, intentFlag);
				// The RTC alarm fires 3000 ms after the crash on the wall clock and does not wake
				// a sleeping device.
				getAlarmManager().set(AlarmManager.RTC, System.currentTimeMillis() + 3000, pendingIntent);
				// The default handler still runs, so the process ends as it normally would and the
				// alarm relaunches the app.
				RcherzModel.model().getDefaultHandler().uncaughtException(thread, ex);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stop syncing cookies
		CookieSyncManager.getInstance().stopSync();
		if (!RcherzModel.model().isAmazonBuild()) {
			checkPlayServices();
		}
	}
}
