/*
 * Developer screen for switching the development server and debug mode, reading the app log and
 * copying the push registration id. A scheduled job reloads the whole log and scrolls to the end
 * while the live update box is ticked. onResume starts the job according to the box and onPause
 * stops it. The log is also loaded once on the first resume.
 */
package cs.rcherz.view.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cs.android.lang.CSWork;
import cs.java.lang.CSLang;
import cs.rcherz.R;
import cs.rcherz.model.main.RcherzModel;
import cs.rcherz.push.RcherzPushManager;

import static cs.java.lang.CSLang.doLater;
import static cs.java.lang.CSLang.schedule;

public class DeveloperController extends RcherzController {
    /**
     * The job is created in the constructor, started with the checkbox state in onResume and the
     * checkbox listener, and stopped in onPause.
     */
    private CSWork _updateLog;

    DeveloperController(DeveloperActivity parent) {
        super(parent, layout(R.layout.developer));
        // Each run replaces the log text with the full log string and scrolls to the end.
        _updateLog = schedule(2000, () -> {
            reloadLog();
            scrollToBottom();
        });
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        view(R.id.developer_dev_server_check).setChecked(RcherzModel.model().server().isDevelServer());
        // The server switch takes effect at once in the model; the action bar shows it on its next
        // resume.
        view(R.id.developer_dev_server_check).onChecked((b, isChecked) -> RcherzModel.model().server().setDevelServer(isChecked));

        view(R.id.developer_debug_mode_check).setChecked(CSLang.isDebugMode());
        view(R.id.developer_debug_mode_check).onChecked((b, isChecked) -> CSLang.setDebug(isChecked));

        // Live update starts unticked, so the log refresh is off when the screen opens.
        view(R.id.developer_dev_live_update_log).setChecked(false);
        view(R.id.developer_dev_live_update_log).onChecked((b, isChecked) -> {
            _updateLog.start(isChecked);
            view(R.id.developer_dev_live_update_log).setChecked(isChecked);
            // The log is selectable only while live update is off; turning it off also jumps to
            // the end.
            if (isChecked) {
                logTextView().setTextIsSelectable(false);
            } else {
                logTextView().setTextIsSelectable(true);
                scrollToBottom();
            }
        });

        // The id is read once here, so the label and the copied value keep this value for the life
        // of the screen.
        final String registrationId = RcherzPushManager.registrationId();
        view(R.id.developer_push_registration_id).text("Push message id: " + registrationId).onClick(v -> {
            ClipboardManager clipboard = service(Context.CLIPBOARD_SERVICE, ClipboardManager.class);
            ClipData clip = ClipData.newPlainText("Copied Text", registrationId);
            clipboard.setPrimaryClip(clip);
            snackBar("Registration Id copied to clipboard");
        });
    }

    @Override
    protected void onResumeFirstTime() {
        super.onResumeFirstTime();
        reloadLog();
        scrollToBottom();
    }

    private void reloadLog() {
        logTextView().setText(RcherzModel.model().logger().logString());
    }

    private void scrollToBottom() {
        // The scroll is deferred through doLater so it runs after the new text has been set.
        doLater(() -> view(R.id.developer_log_scrollview).asScroll().fullScroll(View.FOCUS_DOWN));
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause, the refresh starts again only if the box is still ticked.
        _updateLog.start(view(R.id.developer_dev_live_update_log).isChecked());
    }

    @Override
    public void onPause() {
        super.onPause();
        _updateLog.stop();
    }

    private TextView logTextView() {
        return view(R.id.developer_log).asTextView();
    }

}
