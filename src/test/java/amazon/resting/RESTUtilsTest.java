/*
 * Calls RESTUtils.getResource against a local HTTP server whose status codes are scripted per
 * call, to fix which failures get retried and how many times. The handler records each request's
 * User-Agent and answers with the next code from codes, so codes must be set before each call. In
 * these assertions, OPTIONS allows at most three tries.
 */
package amazon.resting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import amazon.resting.http.HttpUserAgent;
import amazon.resting.retry.ExponentialBackoffRetryStrategy;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testsupport.RecordingLog;

public class RESTUtilsTest {
    /**
     * The user agent built from "Test" and "1.0" is sent as "Test/1.0" on every request, which
     * returnsTheBodyOfASuccessfulCall checks.
     */
    private static final RESTOptions OPTIONS = RESTOptions.getInstance(
            ExponentialBackoffRetryStrategy.getInstance(500, 2), HttpUserAgent.getInstance("Test", "1.0"));

    private HttpServer server;
    private final List<String> agents = new ArrayList<String>();
    /**
     * Each test or failure call replaces this iterator, and the server's handler thread reads one
     * code from it per request.
     */
    private Iterator<Integer> codes;

    @Before
    public void startServer() throws Exception {
        // Binding to port 0 takes any free port, and url() reads the actual port back from the
        // server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] body = "answer".getBytes();
            exchange.sendResponseHeaders(codes.next(), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
    }

    /**
     * Scripts the status codes, expects getResource to throw a RESTException and returns its
     * message. A call that succeeds fails the test.
     */
    private String failure(String url, Integer... answers) {
        codes = Arrays.asList(answers).iterator();
        try {
            RESTUtils.getResource(url, OPTIONS, new RecordingLog());
        } catch (RESTException e) {
            return e.getMessage();
        }
        throw new AssertionError("the call succeeded");
    }

    @Test
    public void returnsTheBodyOfASuccessfulCall() throws Exception {
        // The 503 is retried once, and the 200 that follows delivers the body.
        codes = Arrays.asList(503, 200).iterator();
        try (InputStream in = RESTUtils.getResource(url(), OPTIONS, new RecordingLog())) {
            assertEquals("answer", new String(in.readAllBytes()));
        }
        // The retried request carried the same user agent as the first one.
        assertEquals(Arrays.asList("Test/1.0", "Test/1.0"), agents);
    }

    @Test
    public void retriesOnlyUnavailableServicesAndFailedConnections() throws Exception {
        // A 404 is not retried: only one request is made and the 200 queued after it is never
        // served.
        assertTrue(failure(url(), 404, 200).contains("tried 1 times"));
        String serverError = failure(url(), 500, 200);
        assertTrue(serverError, serverError.contains("tried 1 times") && serverError.contains("Status Code: 500"));
        // Three 503s use up all three tries, so the queued 200 is never reached.
        String unavailable = failure(url(), 503, 503, 503, 200);
        assertTrue(unavailable, unavailable.contains("tried 3 times") && unavailable.contains("Status Code: 503"));
        // Five requests in all: one for the 404, one for the 500 and three for the 503s.
        assertEquals(1 + 1 + 3, agents.size());

        int freePort;
        // The socket is closed once its port is known, so nothing listens there and each
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            freePort = socket.getLocalPort();
        }
        String refused = failure("http://127.0.0.1:" + freePort + "/x");
        // Refused connections are retried up to the same three-try limit as 503 responses.
        assertTrue(refused, refused.contains("tried 3 times") && refused.contains("Connection refused"));
    }
}
