/*
 * Tests how the app reacts to failed requests, how it keeps a started scoring session running, and
 * how it relaunches, goes Home or exits, each starting from the launcher activity. The fields hold
 * the Robolectric application and its Wi-Fi manager. The manager's connection info shows which
 * network a Wi-Fi reset joined, and offerNetwork and online set the network state a test needs.
 * Delays such as resends, pings and reconnect tries are driven with advance on the main looper
 * clock, while waitFor and idle let real replies from the server arrive. startSession registers to
 * target 1, so a test can begin from the scoring screen with its two archers.
 */
package cs.rcherz.scoring;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cs.rcherz.scoring.model.ScoringModel;
import cs.rcherz.scoring.view.RcherzScoringService;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_NEUTRAL;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static cs.rcherz.scoring.model.ScoringModel.model;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Failed requests, keeping scoring alive, exit, each from the launcher. */
public class FailuresKeepAliveExitTest extends AppTestBase
{
    /**
     * Flags every relaunch alarm's PendingIntent is expected to carry.
     */
    private static final int IMMUTABLE_UPDATE = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    private final Application app = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
    /**
     * Kept so tests can call userLeaving and newIntent on this same activity.
     */
    private ActivityController<ScoringApplicationActivity> controller;
    private ScoringApplicationActivity activity;

    private void launchApp() throws Exception
    {
        controller = Robolectric.buildActivity(ScoringApplicationActivity.class).setup();
        activity = controller.get();
        idle(300);
    }

    /** Registers to target 1 through the code dialog; the scoring screen lists its two archers. */
    private void startSession() throws Exception
    {
        launchApp();
        enterCode(activity, "tp,CUP25,1(7)");
        waitFor(() -> rows(activity) == 2);
    }

    private String param(String method, String key) throws Exception
    {
        // Unlike the base class params, this returns the first logged request to the method, or
        // null if none came.
        for (Object entry : (List<?>) call("log"))
            if (method.equals(((Map<?, ?>) entry).get("method"))) return (String) ((Map<?, ?>) ((Map<?, ?>) entry).get("params")).get(key);
        return null;
    }

    private static String message(AlertDialog dialog)
    {
        return shadowOf(dialog).getMessage().toString();
    }

    private AlertDialog nextDialog(AlertDialog previous) throws Exception
    {
        // Waits for a dialog other than previous, so a new dialog is picked up and not the one
        // already held.
        waitFor(() -> dialog() != previous && dialog().isShowing());
        return dialog();
    }

    private void click(AlertDialog dialog, int button) throws Exception
    {
        dialog.getButton(button).performClick();
        // Lets the click's effects settle before the next check.
        idle(100);
    }

    /** Makes ssid the network a Wi-Fi reconnect joins (the shadow joins the last enabled one and reports it connected). */
    private void offerNetwork(String ssid)
    {
        WifiConfiguration network = new WifiConfiguration();
        // WifiConfiguration takes the SSID in quotes; ssid() strips them again.
        network.SSID = "\"" + ssid + "\"";
        // Enabled without disabling the others, so it becomes the last enabled network, the one a
        // reconnect joins.
        wifi.enableNetwork(wifi.addNetwork(network), false);
    }

    private String ssid()
    {
        return wifi.getConnectionInfo().getSSID().replace("\"", "");
    }

    private void online(boolean connected)
    {
        // Arguments after the type: subtype 0, available, and connected as given.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected));
    }

    /** A failure the server explains shows OK/Retry(/Report); Retry resends; Report sends request, reply and trace with a note. */
    @Test
    public void failedRequestOffersRetryAndReport() throws Exception
    {
        launchApp();
        // An unknown user code: the server's message, with Report hidden.
        enterCode(activity, "NOBODY-1");
        AlertDialog noReport = nextDialog(null);
        assertEquals("Wrong qrCode", message(noReport));
        assertEquals(View.GONE, noReport.getButton(BUTTON_NEUTRAL).getVisibility());
        click(noReport, BUTTON_POSITIVE);

        // An unknown target fails with a message and offers Retry.
        enterCode(activity, "tp,CUP25,9(7)");
        AlertDialog failed = nextDialog(noReport);
        assertEquals("Unknown target 9", message(failed));
        assertEquals("Retry", failed.getButton(BUTTON_NEGATIVE).getText().toString());
        click(failed, BUTTON_NEGATIVE);
        AlertDialog again = nextDialog(failed);
        // Retry sent the pairing request a second time, and it failed again.
        assertEquals(2, count("mobile/v2/push/pairDevice"));

        // Report opens a dialog whose view is the text field for the user's note.
        click(again, BUTTON_NEUTRAL);
        assertEquals("Send report to RcherzModel team", message(dialog()));
        ((TextView) shadowOf(dialog()).getView()).setText("Target 9 missing");
        click(dialog(), BUTTON_POSITIVE);
        waitFor(() -> count("mobile/users/sendErrorReport") == 1);
        String log = param("mobile/users/sendErrorReport", "log");
        // The report log holds the note, then the failed request, the server's reply and a stack
        // trace.
        assertTrue(log.contains("User Note: Target 9 missing\n\nMessage was: Request:\n"));
        assertTrue(log.contains("mobile/v2/push/pairDevice") && log.contains("Unknown target 9") && log.contains("Response stack trace:"));
    }

    /** No connection: Retry/Cancel and a resend by itself after 15 s; Wi-Fi is reset first at failure counts 0, 3, 6 ... */
    @Test
    public void noConnectionResendsAfter15sResettingWifiOnMultiplesOfThree() throws Exception
    {
        launchApp();
        // The port is kept so the server can later come back at the same address the app is using.
        int port = (Integer) call("port");
        call("stop");
        offerNetwork("First");
        enterCode(activity, "ARCHER-101");
        AlertDialog failed = nextDialog(null);
        // The title names the delay before the resend that happens without any click.
        assertEquals("No Internet , Retrying in 15 seconds", shadowOf(failed).getTitle().toString());
        assertEquals("Retry Cancel", failed.getButton(BUTTON_POSITIVE).getText() + " " + failed.getButton(BUTTON_NEGATIVE).getText());
        // The dialog stays up through 14 s and closes at 15 s on the looper clock, when the
        // request is resent.
        advance(14000);
        assertTrue(failed.isShowing());
        advance(1000);
        assertFalse(failed.isShowing());
        // The first failure (count 0) reset Wi-Fi, which joined First, the only network offered so
        // far.
        assertEquals("First", ssid());

        offerNetwork("Second");
        // Retries after failures 1 and 2 do not reset Wi-Fi, so it stays on First although Second
        // is offered.
        for (int i = 0; i < 2; i++)
        {
            click(failed = nextDialog(failed), BUTTON_POSITIVE);
            assertEquals("First", ssid());
        }
        failed = nextDialog(failed);
        // The server is back before the next Retry. That retry follows failure count 3, so it
        // resets Wi-Fi, joins Second, and the load then succeeds.
        server = Class.forName("ArcheryServer").getMethod("start", int.class).invoke(null, port);
        click(failed, BUTTON_POSITIVE);
        assertEquals("Second", ssid());
        waitFor(() -> rows(activity, R.id.scoring_prepare_grid) == 1);
    }

    /** A started session runs the foreground service, locks, status reports and pings, and is restored on the next start. */
    @Test
    public void startedSessionIsKeptAliveAndRestored() throws Exception
    {
        startSession();
        // Starting the session started the foreground service, which is built from that intent and
        // run here.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RcherzScoringService.class.getName(), started.getComponent().getClassName());
        RcherzScoringService service = Robolectric.buildService(RcherzScoringService.class, started).create().startCommand(0, 1).get();
        assertEquals("Spring Cup", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // The service holds a wake lock and exactly one Wi-Fi lock.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(1, shadowOf(wifi).getActiveLockCount());

        waitFor(() -> count("mobile/scoring/reportDeviceStatus") == 1 && count("mobile/scoring/ping") == 1);
        // Pings every 120 seconds.
        assertEquals("120", param("mobile/scoring/ping", "interval"));
        // Ten minutes is 600 s, five ping intervals of 120 s: 1 + 5 = 6 pings. One further status
        // report brings that count to 2.
        advance(10 * 60 * 1000);
        waitFor(() -> count("mobile/scoring/reportDeviceStatus") == 2 && count("mobile/scoring/ping") == 6);

        // Re-initializing the model as on a fresh start restores the stored session, so the new
        // launch shows target 1 with both archers and sends a seventh ping.
        ScoringModel.initialize();
        ScoringApplicationActivity next = launch(ScoringApplicationActivity.class);
        idle(300);
        assertEquals("Spring Cup", ((TextView) next.findViewById(R.id.scoring_name)).getText().toString());
        assertEquals("1", ((TextView) next.findViewById(R.id.scoring_target_number)).getText().toString());
        waitFor(() -> rows(next) == 2 && count("mobile/scoring/ping") == 7);
    }

    /** A session ended on the server leaves no archers stored, so the next start restores nothing and sends no pings. */
    @Test
    public void restoreOnlyWithStoredArchers() throws Exception
    {
        startSession();
        // Stopping ends the session on the server and leaves no archers stored.
        model().scoring().stop();
        waitFor(() -> count("mobile/scoring/stopScoring") == 1 && !model().scoring().isStarted());
        // Ping count before re-initializing; nothing stored means no new pings afterwards.
        int pings = count("mobile/scoring/ping");
        ScoringModel.initialize();
        assertFalse(model().scoring().isStarted());
        assertTrue(model().scoring().users.isEmpty());
        idle(300);
        assertEquals(pings, count("mobile/scoring/ping"));
    }

    /** Leaving relaunches at once and asks to go Home; a crash restarts in 3 s; boot starts the app only with auto start on. */
    @Test
    public void relaunchAlarmsHaveTheirTimesAndFlags() throws Exception
    {
        // Crashes reaching the default handler are collected in reported, and the original handler
        // is put back in finally.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> reported = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> reported.add(e));
        try
        {
            // Initialized after the collecting handler is installed. The crash below must both
            // schedule a restart and still arrive in reported.
            ScoringModel.initialize();
            // Granting these up front keeps permission dialogs from becoming the latest dialog
            // checked below.
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
            startSession();
            ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
            // Leaving schedules an RTC alarm due at once (at least 30 ms in the past) that reopens
            // the activity single-top.
            controller.userLeaving();
            ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
            assertEquals(AlarmManager.RTC, alarm.getType());
            assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() - 30);
            assertTrue(shadowOf(alarm.operation).isActivityIntent());
            assertEquals(IMMUTABLE_UPDATE, shadowOf(alarm.operation).getFlags());
            assertTrue((shadowOf(alarm.operation).getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
            alarms.fireAlarm(alarm);
            // The fired alarm's intent reaches the same activity as a new intent, which asks
            // whether to go Home.
            controller.newIntent(shadowOf(app).getNextStartedActivity());
            idle(100);
            assertEquals("Go to Home screen from Archery Scoring ?", message(dialog()));
            click(dialog(), BUTTON_POSITIVE);
            assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
            // After the user chose Home, leaving schedules no relaunch.
            controller.userLeaving();
            assertNull(alarms.peekNextScheduledAlarm());
            // With background protection off, leaving schedules none either.
            model().settings().backgroundProtectMode(false);
            controller.userLeaving();
            assertNull(alarms.peekNextScheduledAlarm());

            long crashed = System.currentTimeMillis();
            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            alarm = alarms.getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC, alarm.getType());
            // The restart is due 3 s after the crash, so the trigger must lie between crashed +
            // 3000 and now + 3000.
            assertTrue(alarm.getTriggerAtMs() >= crashed + 3000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 3000);
            assertEquals(IMMUTABLE_UPDATE, shadowOf(alarm.operation).getFlags());
            assertEquals(ScoringApplicationActivity.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
            assertEquals(List.of(crash), reported);
        }
        finally
        {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        // Boot is broadcast once with auto start off and once with it on. Exactly one started
        // activity, checked below, shows only the second launched the app.
        for (boolean autoStart : new boolean[]{false, true})
        {
            model().settings().autoStartOnBoot(autoStart);
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            idle(100);
        }
        Intent boot = shadowOf(app).getNextStartedActivity();
        assertEquals(ScoringApplicationActivity.class.getName(), boot.getComponent().getClassName());
        assertTrue((boot.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** With auto connect on, a lost network is retried at the reconnect interval, every fifth try restarting Wi-Fi, until it is back. */
    @Test
    public void reconnectRetriesRestartWifiEveryFifthTry() throws Exception
    {
        // Reconnect tries every 15 s.
        model().settings().autoReconnectEnabled(true);
        model().settings().autoReconnectIntervalSeconds(15);
        startSession();
        // The network is reported lost, which starts the reconnect tries.
        online(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        // Tries 1 to 4 each join the network just offered. At 14 s the previous one is still
        // joined, at 15 s the new one is, and then the connection is dropped again.
        for (int i = 1; i <= 4; i++)
        {
            offerNetwork("Try" + i);
            advance(14000);
            assertEquals(i == 1 ? "<unknown ssid>" : "Try" + (i - 1), ssid());
            advance(1000);
            assertEquals("Try" + i, ssid());
            online(false);
        }
        // The fifth try joins nothing. It turns Wi-Fi off at 15 s, leaving Try4 as the SSID, and
        // back on 5 s later.
        offerNetwork("Try5");
        advance(14000);
        assertTrue(wifi.isWifiEnabled());
        advance(1000);
        assertFalse(wifi.isWifiEnabled());
        assertEquals("Try4", ssid());
        advance(4000);
        assertFalse(wifi.isWifiEnabled());
        advance(1000);
        assertTrue(wifi.isWifiEnabled());

        // With the network back, a further 60 s brings no more tries, so Try4 stays joined.
        online(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        advance(60000);
        assertEquals("Try4", ssid());
    }

    /** Back on the root screen asks to exit; Cancel stays, OK finishes. */
    @Test
    public void backOnRootScreenAsksToExit() throws Exception
    {
        launchApp();
        // Back on the root screen asks to exit. The negative button keeps the activity, the
        // positive one finishes it.
        activity.onBackPressed();
        idle(100);
        assertEquals("Do you want to exit RcherzScoring ?", message(dialog()));
        click(dialog(), BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle(100);
        click(dialog(), BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
