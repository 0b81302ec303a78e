/*
 * Opens the settings and About screens from the launcher's toolbar menu, then checks each settings
 * control against model().settings(), the error report dialog, and the developer screen. open
 * builds a fresh activity and keeps its controller and activity in fields, so a test can later
 * pause and resume it. Settings controls are found by row index through row(), because the form
 * puts a separator after each row. Sent reports are found in the server's call log through
 * sentLog, which returns null until one arrives.
 */
package cs.rcherz.scoring;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Map;

import cs.java.lang.CSLang;
import cs.rcherz.model.main.RcherzServer;
import cs.rcherz.view.main.DeveloperActivity;

import static cs.rcherz.scoring.model.ScoringModel.model;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Settings, about and error report, developer screen, opened from the launcher's menu. */
public class SettingsAboutDeveloperTest extends AppTestBase
{
    /**
     * Indices of the settings form's rows in the order they are added.
     */
    private static final int SAVE = 0, SAVE_AFTER_FAILURE = 1, PING = 2, LOCATION = 3, POSITIONS = 4;
    /**
     * Kept so a test can pause the launcher while another screen runs and resume it afterwards.
     */
    private ActivityController<ScoringApplicationActivity> controller;
    private ScoringApplicationActivity activity;

    private void open(int menuId) throws Exception
    {
        // setup() takes the activity through create, start and resume, so the toolbar menu exists.
        controller = Robolectric.buildActivity(ScoringApplicationActivity.class).setup();
        activity = controller.get();
        idle(300);
        // Checking visibility first makes a hidden item fail the test instead of being invoked.
        assertTrue(menuItemVisible(menuId));
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(menuId, 0);
        idle(100);
    }

    private boolean menuItemVisible(int menuId)
    {
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().findItem(menuId).isVisible();
    }

    /** The settings form's rows, in the order added (a separator follows each). */
    private <T extends View> T row(int index, int viewId)
    {
        // Each row is followed by a separator, so row i is child 2 * i; LOCATION (3) is child 6.
        return ((ViewGroup) activity.findViewById(R.id.form_fields_content)).getChildAt(2 * index).findViewById(viewId);
    }

    private Spinner spinner(int index)
    {
        return row(index, R.id.form_field_spinner_value);
    }

    private void select(Spinner spinner, String value) throws Exception
    {
        // Each item equal to the value is selected, so with duplicates the last one wins; when
        // none matches, the selection is unchanged.
        for (int i = 0; i < spinner.getCount(); i++)
            if (value.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        idle(100);
    }

    private void sendNote(String note) throws Exception
    {
        ((TextView) shadowOf(dialog()).getView()).setText(note);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
    }

    private String sentLog()
    {
        try
        {
            // Each log entry is a map with method and params; the log text of the first
            // sendErrorReport call is returned.
            for (Object entry : (List<?>) call("log"))
                if ("mobile/users/sendErrorReport".equals(((Map<?, ?>) entry).get("method"))) return (String) ((Map<?, ?>) ((Map<?, ?>) entry).get("params")).get("log");
            return null;
        }
        catch (Exception e)
        {
            // Checked failures are rethrown unchecked so that waitFor lambdas can call this
            // method.
            throw new AssertionError(e);
        }
    }

    /** Each control shows its stored value and saves a change at once; the Settings item is hidden meanwhile. */
    @Test
    public void settingsShowAndSaveEachValue() throws Exception
    {
        open(R.id.menu_settings);
        // The Settings item stays hidden while the settings screen is showing.
        assertFalse(menuItemVisible(R.id.menu_settings));
        CompoundButton protect = activity.findViewById(R.id.settings_background_protect_switch);
        assertTrue(protect.isChecked());
        protect.performClick();
        // The switch starts on, and one click turns it off in the model immediately.
        assertFalse(model().settings().backgroundProtect());

        assertEquals("Scoring save interval in seconds", ((TextView) row(SAVE, R.id.form_field_spinner_title)).getText().toString());
        assertEquals("3", spinner(SAVE).getSelectedItem());
        select(spinner(SAVE), "10");
        assertEquals(10, model().settings().saveTimerIntervalSec());
        assertEquals("30", spinner(SAVE_AFTER_FAILURE).getSelectedItem());
        select(spinner(SAVE_AFTER_FAILURE), "60");
        assertEquals(60, model().settings().saveTimerIntervalAfterFailureSec());
        assertEquals("2", spinner(PING).getSelectedItem());
        select(spinner(PING), "5");
        // The ping spinner shows minutes: choosing "5" stores 5 * 60 = 300 seconds.
        assertEquals(300, model().settings().pingIntervalSec());

        this.<View>row(LOCATION, R.id.form_field_switch_value).performClick();
        assertTrue(model().location().updateWhenScoring());
        this.<View>row(POSITIONS, R.id.form_field_switch_value).performClick();
        assertTrue(model().settings().updateUserPositionsEnabled());
        activity.findViewById(R.id.settings_scoring_auto_connect_switch).performClick();
        assertTrue(model().settings().autoReconnectEnabled());
        Spinner reconnect = activity.findViewById(R.id.settings_scoring_auto_connect_interval_spinner);
        // The reconnect spinner lists seconds, so "60" is stored as 60.
        assertEquals("300", reconnect.getSelectedItem());
        select(reconnect, "60");
        assertEquals(60, model().settings().autoReconnectIntervalSeconds());
        activity.findViewById(R.id.settings_scoring_auto_start).performClick();
        assertTrue(model().settings().autoStartOnBoot());
        // The earlier save interval change is still kept after all the other changes.
        assertEquals(10, model().settings().saveTimerIntervalSec());
    }

    /** Ping seconds show as minutes (fractions below one) and go back as whole seconds; a stored value the list lacks is shown first. */
    @Test
    public void spinnersConvertMinutesAndKeepUnlistedValues() throws Exception
    {
        model().settings().pingIntervalSec(15);
        model().settings().saveTimerIntervalSec(7);
        open(R.id.menu_settings);
        // 15 seconds is shown as 15 / 60 = 0.25 minutes.
        assertEquals("0.25", spinner(PING).getSelectedItem());
        // 7 is not in the save list, so it is put first; the count of 11 includes it.
        assertEquals("7", spinner(SAVE).getItemAtPosition(0));
        assertEquals("7", spinner(SAVE).getSelectedItem());
        assertEquals(11, spinner(SAVE).getCount());
        // Opening the form does not overwrite the unlisted stored value.
        assertEquals(7, model().settings().saveTimerIntervalSec());
        select(spinner(PING), "0.5");
        // 0.5 minutes is stored as 30 seconds, and 30 minutes as 30 * 60 = 1800 seconds.
        assertEquals(30, model().settings().pingIntervalSec());
        select(spinner(PING), "30");
        assertEquals(1800, model().settings().pingIntervalSec());
    }

    /** About shows version and link; Send log with a note sends the report and the log to the server. */
    @Test
    public void aboutSendsErrorReportWithNote() throws Exception
    {
        open(R.id.menu_about);
        assertEquals("1.0 1", ((TextView) activity.findViewById(R.id.about_app_version)).getText().toString());
        TextView made = activity.findViewById(R.id.about_made);
        assertEquals("Created by Sample Studio", made.getText().toString());
        // The link is a URLSpan inside the text, not separate text.
        assertEquals("https://studio.example", ((Spanned) made.getText()).getSpans(0, made.length(), URLSpan.class)[0].getURL());

        activity.findViewById(R.id.about_send_log).performClick();
        assertEquals("Send report to RcherzModel team", shadowOf(dialog()).getMessage().toString());
        sendNote("Scores vanished");
        // The report is sent in the background, so the test waits until the server's log has it.
        waitFor(() -> sentLog() != null);
        // The sent log holds a line with the user's note and a separate "Log:" section.
        assertTrue(sentLog().contains("User Note: Scores vanished") && sentLog().contains("Log:\n"));
    }

    /** An empty or blank note shows the hint and reopens the dialog, sending nothing; Cancel sends nothing. */
    @Test
    public void emptyNoteReopensReportDialog() throws Exception
    {
        open(R.id.menu_about);
        activity.findViewById(R.id.about_send_log).performClick();
        for (String note : new String[]{"", "   "})
        {
            AlertDialog first = dialog();
            sendNote(note);
            // Each rejected note closes the dialog and opens a new one, so the current dialog must
            // be a different object.
            assertNotSame(first, dialog());
            assertTrue(dialog().isShowing());
            assertTrue(hasText(activity.getWindow().getDecorView(), "Tel us why are you sending this report please:"));
        }
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(300);
        // Neither the rejected notes nor Cancel sends a report.
        assertNull(sentLog());
    }

    /** A long press on the About picture opens the developer screen; server and debug switches, live log, push id copy. */
    @Test
    public void developerScreenSwitchesServerDebugAndLog() throws Exception
    {
        open(R.id.menu_about);
        activity.findViewById(R.id.about_image).performLongClick();
        // Robolectric records started activities without launching them, so DeveloperActivity is
        // built from the recorded intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeveloperActivity.class.getName(), started.getComponent().getClassName());
        // Pausing the launcher here lets the later resume refresh its title after the server
        // change.
        controller.pause();
        DeveloperActivity developer = Robolectric.buildActivity(DeveloperActivity.class, started).setup().get();
        idle(100);

        developer.findViewById(R.id.developer_dev_server_check).performClick();
        assertTrue(model().server().isDevelServer());
        // With the property cleared and the development server chosen, URL() must give the
        // development address; the property is restored at once so later requests still reach the
        // configured server.
        String server = System.clearProperty("rcherz.server");
        assertEquals(RcherzServer.DEVELOPMENT_URL + "/en/", model().server().URL());
        System.setProperty("rcherz.server", server);
        developer.findViewById(R.id.developer_debug_mode_check).performClick();
        assertTrue(CSLang.isDebugMode());
        // Debug mode is turned off again so it does not carry into other tests.
        CSLang.setDebug(false);

        TextView log = developer.findViewById(R.id.developer_log);
        developer.findViewById(R.id.developer_dev_live_update_log).performClick();
        CSLang.info("live log marker");
        // Advancing 2000 ms lets the live update show the new log line.
        advance(2000);
        assertTrue(log.getText().toString().contains("live log marker"));
        developer.findViewById(R.id.developer_dev_live_update_log).performClick();
        CSLang.info("after live log");
        advance(4000);
        // After live update is turned off, a line logged later does not appear even after 4000 ms.
        assertFalse(log.getText().toString().contains("after live log"));

        TextView pushId = developer.findViewById(R.id.developer_push_registration_id);
        pushId.performClick();
        ClipboardManager clipboard = (ClipboardManager) developer.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds only the id, while the view shows it after "Push message id: ".
        assertEquals(pushId.getText().toString(), "Push message id: " + clipboard.getPrimaryClip().getItemAt(0).getText());

        controller.resume();
        idle(100);
        // Back in the launcher, the title shows DEVEL because the development server is still
        // selected.
        assertEquals("DEVEL", activity.getSupportActionBar().getTitle().toString());
    }
}
