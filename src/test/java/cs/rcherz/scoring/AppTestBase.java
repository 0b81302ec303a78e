package cs.rcherz.scoring;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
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
        server = Class.forName("ArcheryServer").getMethod("start", int.class).invoke(null, 0);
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
        for (Map<String, Object> entry : (List<Map<String, Object>>) call("log")) methods.add((String) entry.get("method"));
        return methods;
    }

    /** Runs the main looper, letting network replies arrive, until the condition holds (fails after 10 s). */
    protected void waitFor(BooleanSupplier condition) throws Exception
    {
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
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(20))
            shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock forward, so delayed work and timers fire. */
    protected void advance(long ms)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected <T extends Activity> T launch(Class<T> type)
    {
        return Robolectric.buildActivity(type).setup().get();
    }
}
