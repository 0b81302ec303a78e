/*
 * Tests the app's request layer end to end against a JDK HttpServer on a free local port, with the
 * app pointed at it through the rcherz.server property. The handler records the last request URI
 * and counts hits. It answers with whatever status and body the test last stored in the volatile
 * fields, which the server thread reads while the test thread writes. send stores those fields and
 * issues a PIN validation through the model's server. finish then drives the Robolectric main
 * looper until the request has either succeeded or failed, so replies handled on the main thread
 * get processed.
 */
package cs.rcherz.model.request;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import cs.android.rpc.CSResponse;
import cs.rcherz.scoring.data.ValidPin;

import static cs.rcherz.scoring.model.ScoringModel.model;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's own requests go through the networking replacement to an HTTP server and back. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest
{
    private HttpServer server;
    private volatile int status = 200;
    private volatile String reply = "{}";
    /**
     * Path plus query of the last request, as the server received it; the first test checks both
     * parts.
     */
    private volatile String asked;
    private volatile int hits;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked = exchange.getRequestURI().toString();
            hits++;
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            // A length of 0, as for an empty reply, means a body of unknown length, which close
            // then ends.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("rcherz.server", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    private Request<ValidPin> send(int status, String reply) throws Exception
    {
        this.status = status;
        this.reply = reply;
        // The first test checks that these values arrive as the pin and competitionId query
        // parameters.
        return finish(model().server().validatePin("4321", "CUP25"));
    }

    private <T extends CSResponse<?>> T finish(T request) throws Exception
    {
        // Gives up after 10 s through the failing assertion instead of hanging, and idles the main
        // looper every 20 ms so callbacks posted there can settle the request.
        long end = System.currentTimeMillis() + 10000;
        while (!request.isSuccess() && !request.isFailed())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return request;
    }

    private String failure(int status, String reply) throws Exception
    {
        CSResponse<?> response = send(status, reply);
        assertTrue(response.isFailed());
        return response.message();
    }

    @Test
    public void replyIsLoadedIntoDataOrReportedAsFailure() throws Exception
    {
        Request<ValidPin> request = send(200, "{\"success\":true,\"isValid\":true}");
        assertTrue(request.isSuccess());
        assertTrue(request.data().isValid());
        assertTrue(asked, asked.startsWith("/en/mobile/v2/scoring/validatePin?"));
        assertTrue(asked, asked.contains("competitionId=CUP25") && asked.contains("pin=4321"));

        // The failure message comes from errors, then fields, error, message, else a fixed text.
        assertEquals("{\"pin\":\"bad\"}", failure(200, "{\"success\":false,\"errors\":{\"pin\":\"bad\"},\"message\":\"m\"}"));
        // Each field's error messages are joined with a newline in field order; the error key is
        // ignored because fields are checked first.
        assertEquals("Too short\nNot a number", failure(200, "{\"success\":false,\"fields\":[{\"errors\":[{\"message\":\"Too short\"}]},"
                + "{\"errors\":[{\"message\":\"Not a number\"}]}],\"error\":\"e\"}"));
        assertEquals("Server down", failure(200, "{\"success\":false,\"error\":\"Server down\",\"message\":\"m\"}"));
        assertEquals("Wrong pin", failure(200, "{\"success\":false,\"message\":\"Wrong pin\"}"));
        assertEquals("Invalid response from server", failure(200, "{\"success\":false}"));
        // A body that is not JSON at all falls back to the same fixed text.
        assertEquals("Invalid response from server", failure(200, "<html>Bad gateway</html>"));
        // An error status still has its JSON body read.
        assertEquals("Unknown method", failure(404, "{\"success\":false,\"message\":\"Unknown method\"}"));

        // No server listening: a connection error.
        ServerSocket socket = new ServerSocket(0);
        // Binding port 0 yields a free port, and closing the socket leaves nothing listening
        // there, so the connection is refused.
        System.setProperty("rcherz.server", "http://127.0.0.1:" + socket.getLocalPort());
        socket.close();
        // No request reaches a server, so the reply argument plays no part.
        assertEquals("No Internet", failure(200, ""));
    }

    @Test
    public void cachedRequestIsServedFromTheCacheNextTime() throws Exception
    {
        reply = "{\"success\":true}";
        assertTrue(finish(model().server().loadTargetFaces()).isSuccess());
        assertTrue(finish(model().server().loadTargetFaces()).isSuccess());
        // hits counts requests the server saw, so 1 after two successful loads shows the second
        // was answered from the cache.
        assertEquals(1, hits);
    }
}
