package cs.rcherz.scoring;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh archery server stand-in (stubs/server, loaded by name since it has no
 * package), with the app pointed at it through the rcherz.server property.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    protected Object server;

    @Before
    public void startServer() throws Exception
    {
        // ArcheryServer has no package, so it can only be reached by reflection. It is started
        // with port 0 here. A test that restarts it passes the earlier port so the address already
        // given to the app stays valid.
        server = Class.forName("ArcheryServer").getMethod("start", int.class).invoke(null, 0);
        // Must be set before any activity launches, because the app reads its server address from
        // this property.
        System.setProperty("rcherz.server", (String) call("baseUrl"));
    }

    @After
    public void stopServer() throws Exception
    {
        call("stop");
    }

    protected Object call(String method, Object... args) throws Exception
    {
        Class<?>[] types = new Class<?>[args.length];
        // Parameter types come from the arguments' runtime classes. A null argument therefore
        // throws, and a boxed Integer never matches a method declared with int.
        for (int i = 0; i < args.length; i++) types[i] = args[i].getClass();
        return server.getClass().getMethod(method, types).invoke(server, args);
    }

    /** Queues a remote command on the server; returns its pushMessageId. */
    protected String command(String command, String argument) throws Exception
    {
        return (String) call("command", command, argument);
    }

    /** The method paths the server received, in order. */
    @SuppressWarnings("unchecked")
    protected List<String> calls() throws Exception
    {
        List<String> methods = new ArrayList<>();
        // Each log entry is a map holding "method" and "params".
        for (Map<String, Object> entry : (List<Map<String, Object>>) call("log")) methods.add((String) entry.get("method"));
        return methods;
    }

    /** How many times the server received the method. */
    protected int count(String method)
    {
        try
        {
            // Checked exceptions are rethrown as AssertionError, so count can be used inside
            // waitFor lambdas.
            return Collections.frequency(calls(), method);
        }
        catch (Exception e)
        {
            throw new AssertionError(e);
        }
    }

    /** The parameters of the last request to the method, null if none came. */
    @SuppressWarnings("unchecked")
    protected Map<String, Object> params(String method) throws Exception
    {
        Map<String, Object> found = null;
        for (Map<String, Object> entry : (List<Map<String, Object>>) call("log"))
            if (method.equals(entry.get("method"))) found = (Map<String, Object>) entry.get("params");
        return found;
    }

    /** Runs the main looper, letting network replies arrive, until the condition holds (fails after 10 s). */
    protected void waitFor(BooleanSupplier condition) throws Exception
    {
        // Uses wall-clock time, because replies come from real network threads. The looper is
        // idled between checks so those replies get delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets pending main-looper work and replies settle for a while. */
    protected void idle(long ms) throws Exception
    {
        // Sleeps between idles, so replies arriving in the meantime also get run.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock forward, so delayed work and timers fire. */
    protected void advance(long ms)
    {
        // Unlike idle, this moves the looper's fake clock, so postponed tasks and timers whose
        // time has come are run. It does not wait for the network.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected <T extends Activity> T launch(Class<T> type)
    {
        // setup() runs the activity through create, start, resume and making it visible.
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Types the code into the code dialog and clicks its Enter button. */
    protected static void enterCode(Activity activity, String code)
    {
        ((TextView) activity.findViewById(R.id.scoring_code_dialog_entered_code)).setText(code);
        // Goes through the Enter button's click handler, unlike enterCodeByKeyboard, which takes
        // the editor action path.
        activity.findViewById(R.id.scoring_code_dialog_button_enter).performClick();
    }

    /** Types the code into the code dialog and presses Done on the keyboard. */
    protected static void enterCodeByKeyboard(Activity activity, String code)
    {
        TextView field = activity.findViewById(R.id.scoring_code_dialog_entered_code);
        field.setText(code);
        // Goes through the field's editor action with IME_ACTION_DONE, not the Enter button.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    /** The latest AlertDialog, shown or not. */
    protected static AlertDialog dialog()
    {
        // Null before any dialog has been created. The dialog may also already be dismissed.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The number of rows in the activity's list with the id, -1 while there is no such list. */
    protected static int rows(Activity activity, int listId)
    {
        AdapterView<?> list = activity.findViewById(listId);
        // -1 tells "no list on screen" apart from an empty list.
        return list == null ? -1 : list.getCount();
    }

    /** The number of rows in the scoring list, -1 while it is not shown. */
    protected static int rows(Activity activity)
    {
        return rows(activity, R.id.scoring_list);
    }

    protected static String text(View root, int id)
    {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Whether a TextView in the tree has exactly the text. */
    protected static boolean hasText(View root, String text)
    {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return true;
        // Depth-first search over the whole tree, stopping at the first match.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++)
            if (hasText(((ViewGroup) root).getChildAt(i), text)) return true;
        return false;
    }
}
