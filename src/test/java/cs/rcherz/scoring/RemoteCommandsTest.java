/*
 * Drives the scoring activity under Robolectric and checks that queued remote commands reach the
 * app by each delivery path: pull-to-refresh, the two push-sync menu items, a periodic ping and
 * simulated FCM messages. Each delivery is followed until the server state marks the command
 * confirmed. Every test first pairs through pairToTarget and queues commands with command(...). It
 * then triggers a delivery and polls the state JSON through pushCommand and device() until the
 * expected ids are confirmed. Other tests cover the application-update download and installer
 * intent, competition mode switched by code or by command, ordering and once-only handling by id,
 * rejection of commands lacking an argument or not recognized, and the lower bound on the upload
 * interval.
 */
package cs.rcherz.scoring;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import cs.rcherz.push.RcherzFCMManager;

import static cs.rcherz.scoring.model.ScoringModel.model;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Remote commands by each path, the application update, competition mode; and the command rules. */
public class RemoteCommandsTest extends AppTestBase
{
    @Test
    public void commandsArriveByPingPullMenusAndPushAndAreConfirmed() throws Exception
    {
        ScoringApplicationActivity activity = pairToTarget();
        String[] settings = {command("ping_interval", "60"), command("auto_reconnect_interval", "45"), command("auto_reconnect_enabled", "1"),
                command("auto_start_on_boot_enabled", "true"), command("update_scoring_competition", ""), command("report_battery_status", "")};
        SwipeRefreshLayout pull = activity.findViewById(R.id.scoring_list_pull);
        // The refresh listener is read by reflection from the private mListener field so that
        // onRefresh can be fired directly, as a swipe would, without simulating touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is switched on first so that the later wait can see the indicator turned off
        // once the pulled commands have been handled.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // update_scoring_competition and report_battery_status are queued with empty arguments and
        // are still confirmed, so neither needs an argument.
        waitConfirmed(settings);
        waitFor(() -> !pull.isRefreshing());
        // Ping interval and boot start are read back from the device settings held in the server
        // state, and the reconnect pair from the local settings model.
        JSONObject reported = device().getJSONObject("settings");
        assertEquals(60, reported.getInt("ping_interval_seconds"));
        assertTrue(reported.getBoolean("auto_start_on_boot"));
        assertEquals(45, model().settings().autoReconnectIntervalSeconds());
        assertTrue(model().settings().autoReconnectEnabled());

        // Nothing triggers a sync here, so advancing the clock by 120000 ms, twice the 60-second
        // ping interval set above, has to let a ping fetch it; pairing left 2 rows and this load
        // makes 3.
        String load = command("load_users", "ARCHER-201");
        advance(120_000);
        waitConfirmed(load);
        assertEquals(3, adapterRows(activity));
        // Both commands are queued together, but the load-users menu item confirms only the load;
        // clear stays unconfirmed until the general push-sync item is used, which then empties the
        // list.
        String loadMore = command("load_users", "ARCHER-202"), clear = command("clear_users", "");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_push_sync_load_users));
        waitConfirmed(loadMore);
        assertEquals(4, adapterRows(activity));
        assertFalse(pushCommand(clear).getBoolean("confirmed"));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_push_sync));
        waitConfirmed(clear);
        assertEquals(0, adapterRows(activity));

        // From here on, commands arrive as FCM messages through push, and each waits on the screen
        // change it causes. end_scoring returns to the prepare grid and reports started false.
        // start_scoring, with a user loaded, shows the list and reports started true.
        push(command("end_scoring", ""));
        waitFor(() -> activity.findViewById(R.id.scoring_prepare_grid) != null);
        assertFalse(device().getBoolean("started"));
        push(command("load_users", "ARCHER-101"));
        waitFor(() -> model().scoring().users.size() == 1);
        String start = push(command("start_scoring", ""));
        waitFor(() -> activity.findViewById(R.id.scoring_list) != null);
        waitConfirmed(start);
        assertTrue(device().getBoolean("started"));
        // A load_users command the server refuses shows its message alone.
        int loads = count("mobile/v3/scoring/loadScoringUsers");
        // loads is read before the push so that the wait detects a new request instead of earlier
        // ones, and the idle lets the dialog appear before its message is read.
        push(command("load_users", "NOBODY"));
        waitFor(() -> count("mobile/v3/scoring/loadScoringUsers") > loads);
        idle(300);
        assertEquals("Wrong qrCode", shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void updateApplicationDownloadsToExportAndStartsInstaller() throws Exception
    {
        ScoringApplicationActivity activity = pairToTarget();
        // The argument is a JSON object whose url points at the harness base URL, so the package
        // is served by the same server the state comes from.
        String id = command("update_application", "{\"url\":\"" + call("baseUrl") + "/files/update.apk\"}");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_push_sync));
        waitConfirmed(id);
        AlertDialog dialog = dialog();
        assertEquals("Scoring application update", shadowOf(dialog).getTitle());
        // Accepting the update dialog starts the download; the wait keeps taking started
        // activities until one is an ACTION_VIEW intent, skipping any others.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] installer = new Intent[1];
        waitFor(() -> (installer[0] = shadowOf(activity.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(installer[0].getAction()));
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // The package is stored as "Scoring update.apk" under files/export and passed through the
        // app's file provider, so the space is percent-encoded in the content URI and read
        // permission is granted on the intent.
        assertEquals("content://cs.rcherz.scoring.fileprovider/export/Scoring%20update.apk", installer[0].getData().toString());
        assertTrue((installer[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        byte[] apk = Files.readAllBytes(new File(activity.getFilesDir(), "export/Scoring update.apk").toPath());
        assertEquals("Stand-in scoring update package\n", new String(apk));
        // The determinate bar is searched for in every dialog shown so far; its max and progress
        // both equal the file length, so the download was reported as complete.
        ProgressBar bar = null;
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs())
            if (shown.findViewById(R.id.progress_determinate_bar) != null) bar = shown.findViewById(R.id.progress_determinate_bar);
        assertEquals(apk.length, bar.getMax());
        assertEquals(apk.length, bar.getProgress());
        // Background protection is off after the installer is started and is turned back on by
        // launching the scoring activity again.
        assertFalse(model().settings().backgroundProtect());
        launch(ScoringApplicationActivity.class);
        assertTrue(model().settings().backgroundProtect());
    }

    @Test
    public void competitionModeByMenuWithCodeAndByCommand() throws Exception
    {
        ScoringApplicationActivity activity = pairToTarget();
        // The eight items competition mode hides; visible returns their visibility in this order.
        int[] hidden = {R.id.menu_about, R.id.menu_settings, R.id.menu_add_archer, R.id.menu_add_photo, R.id.menu_scoring_clear_users,
                R.id.menu_scoring_end_scoring, R.id.menu_push_sync, R.id.menu_push_sync_load_users};
        assertArrayEquals(new boolean[]{true, true, true, true, true, true, true, true}, visible(activity, hidden));
        // Code 1111 is refused and leaves the mode and its checked item off; 4321 turns the mode
        // on, hides all eight items and checks the mode item.
        enterCompetitionCode(activity, "1111");
        assertFalse(model().isCompetitionMode());
        assertFalse(menu(activity).findItem(R.id.menu_scoring_competition_mode).isChecked());
        enterCompetitionCode(activity, "4321");
        assertTrue(model().isCompetitionMode());
        assertArrayEquals(new boolean[8], visible(activity, hidden));
        assertTrue(menu(activity).findItem(R.id.menu_scoring_competition_mode).isChecked());

        // competition_mode with argument false turns the mode off without any code and shows every
        // hidden item again.
        waitConfirmed(push(command("competition_mode", "false")));
        assertFalse(model().isCompetitionMode());
        assertFalse(menu(activity).findItem(R.id.menu_scoring_competition_mode).isChecked());
        assertArrayEquals(new boolean[]{true, true, true, true, true, true, true, true}, visible(activity, hidden));
    }

    @Test
    public void commandsRunOneAtATimeInOrderAndOnceById() throws Exception
    {
        ScoringApplicationActivity activity = pairToTarget();
        // clear is queued before load, and one sync confirms both. The clear's confirmation
        // carries r101 and r102, and only r201 from ARCHER-201 remains, so clear ran before load.
        String clear = command("clear_users", ""), load = command("load_users", "ARCHER-201");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_push_sync));
        waitConfirmed(clear, load);
        assertEquals("[\"r101\",\"r102\"]", pushCommand(clear).getJSONArray("confirmedResultIds").toString());
        assertEquals(1, adapterRows(activity));
        assertEquals("r201", model().scoring().users.first().resultId());

        // Pushing the handled clear again is rejected by id: the toast names it and the last
        // processed id, load, and the list keeps its single row.
        push(clear);
        idle(500);
        assertEquals("Old push command ignored " + clear + " last push message id: " + load, ShadowToast.getTextOfLatestToast());
        assertEquals(1, adapterRows(activity));
    }

    @Test
    public void commandWithoutNeededArgumentAndUnknownCommandAreReportedAndSkipped() throws Exception
    {
        ScoringApplicationActivity activity = pairToTarget();
        // next is queued after both bad commands, so its confirmation shows the sync went past
        // them; the ping interval then still reads 120.
        String noArgument = command("ping_interval", ""), unknown = command("reboot", "1"), next = command("auto_start_on_boot_enabled", "1");
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_push_sync));
        waitConfirmed(next);
        assertTrue(model().settings().autoStartOnBoot());
        assertEquals(120, model().settings().pingIntervalSec());
        // Both bad commands are marked delivered on the server but never confirmed, and each one
        // raises its own toast.
        for (String id : new String[]{noArgument, unknown})
        {
            assertTrue(pushCommand(id).getBoolean("delivered"));
            assertFalse(pushCommand(id).getBoolean("confirmed"));
        }
        assertTrue(ShadowToast.showedToast("Received command without argument while argument is required command ping_interval"));
        assertTrue(ShadowToast.showedToast("Command not recognized command reboot argument 1"));

        // They stay pending on the server; the next sync drops them as already seen.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_push_sync));
        // The toast names unknown together with next, the last id processed.
        waitFor(() -> ShadowToast.showedToast("Old push command ignored " + unknown + " last push message id: " + next));
    }

    @Test
    public void uploadIntervalBelowOneSecondIsNotSaved() throws Exception
    {
        ScoringApplicationActivity activity = pairToTarget();
        // Both 0 and the non-numeric "soon" are confirmed yet leave save_timer_interval_seconds at
        // 3. report_battery_status comes last in each batch, and the settings are read only once
        // it is confirmed.
        String[] ids = {command("change_scoring_upload_interval_sec", "0"), command("change_scoring_upload_interval_sec", "soon"),
                command("report_battery_status", "")};
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_push_sync));
        waitConfirmed(ids);
        assertEquals(3, device().getJSONObject("settings").getInt("save_timer_interval_seconds"));
        // 1 is accepted: the reported interval goes from 3 to 1.
        String[] more = {command("change_scoring_upload_interval_sec", "1"), command("report_battery_status", "")};
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_push_sync));
        waitConfirmed(more);
        assertEquals(1, device().getJSONObject("settings").getInt("save_timer_interval_seconds"));
    }

    /**
     * Launches the activity, enters the pairing code and waits until the scoring list shows two
     * rows; every test starts from this state.
     */
    private ScoringApplicationActivity pairToTarget() throws Exception
    {
        ScoringApplicationActivity activity = launch(ScoringApplicationActivity.class);
        idle(300);
        enterCode(activity, "tp,CUP25,1(7)");
        waitFor(() -> activity.findViewById(R.id.scoring_list) != null && adapterRows(activity) == 2);
        return activity;
    }

    /** The scoring list adapter's row count (the list must be shown). */
    private static int adapterRows(Activity activity)
    {
        return ((android.widget.ListView) activity.findViewById(R.id.scoring_list)).getAdapter().getCount();
    }

    /** Delivers the queued command as an FCM message. */
    private String push(String id) throws Exception
    {
        // Command name and argument are copied from the server's queued record; argument goes into
        // the bundle only when that record holds a non-null one.
        JSONObject queued = pushCommand(id);
        Bundle data = new Bundle();
        data.putString("pushMessageId", id);
        data.putString("command", queued.getString("command"));
        if (!queued.isNull("argument")) data.putString("argument", queued.getString("argument"));
        // A new RcherzFCMManager is handed the message directly, so the push path runs without
        // Firebase delivering anything.
        new RcherzFCMManager().onMessageReceived(new RemoteMessage(data));
        return id;
    }

    private void enterCompetitionCode(Activity activity, String code)
    {
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_scoring_competition_mode));
        AlertDialog dialog = dialog();
        assertEquals("Enter competition code", shadowOf(dialog).getTitle());
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Draining the main looper applies the code check before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static android.view.Menu menu(Activity activity)
    {
        // Invalidating and draining rebuilds the menu, and onPrepareOptionsMenu is then called
        // explicitly so that visibility and checked state reflect the current model.
        activity.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static boolean[] visible(Activity activity, int... ids)
    {
        android.view.Menu menu = menu(activity);
        boolean[] visible = new boolean[ids.length];
        for (int i = 0; i < ids.length; i++) visible[i] = menu.findItem(ids[i]).isVisible();
        return visible;
    }

    private JSONObject state() throws Exception
    {
        // The state is re-read and parsed on every call, so each lookup sees the latest device and
        // command records.
        return new JSONObject((String) call("state"));
    }

    private JSONObject device() throws Exception
    {
        JSONObject devices = state().getJSONObject("devices");
        // Only one device is expected: the first key of the devices object is taken.
        return devices.getJSONObject(devices.keys().next());
    }

    /**
     * Linear search by pushMessageId; an id that is not found fails the test with an
     * AssertionError instead of returning null.
     */
    private JSONObject pushCommand(String id) throws Exception
    {
        JSONArray commands = state().getJSONArray("commands");
        for (int i = 0; i < commands.length(); i++)
            if (commands.getJSONObject(i).getString("pushMessageId").equals(id)) return commands.getJSONObject(i);
        throw new AssertionError("no command " + id);
    }

    private void waitConfirmed(String... ids) throws Exception
    {
        // Checked exceptions from reading state are wrapped in IllegalStateException inside the
        // condition; it turns true only once every listed id is confirmed.
        waitFor(() ->
        {
            try
            {
                for (String id : ids) if (!pushCommand(id).getBoolean("confirmed")) return false;
                return true;
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
    }
}
