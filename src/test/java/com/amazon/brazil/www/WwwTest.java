/*
 * Tests NetworkLocalityService and UserAgent over real HTTP. The locality and package-master
 * services run through StandIn, and an in-process JDK HttpServer replays scripted replies while
 * recording each request path.
 */
package com.amazon.brazil.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import testsupport.Fixtures;
import testsupport.StandIn;

/** The locality service client and the HTTP user agent. */
public class WwwTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A server on 127.0.0.1 that answers each request with the next (code, body) pair. */
    private static HttpServer serve(List<String> paths, Object... codesAndBodies) throws Exception {
        // One iterator serves every request, so the nth request gets the nth (code, body) pair; a
        // request past the last pair makes next() throw.
        Iterator<Object> answers = Arrays.asList(codesAndBodies).iterator();
        // Port 0 lets the OS choose a free port, which callers read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().toString());
            int code = (Integer) answers.next();
            byte[] body = ((String) answers.next()).getBytes();
            // The length is sent before the body is written, and close ends the exchange.
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Bits count from the most significant bit of the first byte. Bit 0 toggles 0x80 of byte 0,
     * and for IPv4 bit 31 toggles 0x01 of byte 3.
     */
    private static InetAddress flip(InetAddress address, int bit) throws Exception {
        byte[] bytes = address.getAddress();
        bytes[bit / 8] ^= (byte) (0x80 >> (bit % 8));
        return InetAddress.getByAddress(bytes);
    }

    @Test
    public void sortsAddressesNearestFirst() throws Exception {
        NetworkLocalityService service = new NetworkLocalityService();
        InetAddress local = service.getLocalhost();
        // near differs from local only in its last bit and far in its first, so near shares the
        // longer prefix and is expected first.
        InetAddress near = flip(local, local.getAddress().length * 8 - 1);
        InetAddress far = flip(local, 0);
        try (StandIn locality = StandIn.start("locality")) {
            service.setEndpoint(locality.url());
            assertArrayEquals(new InetAddress[] {near, far}, service.sortByNearest(new InetAddress[] {far, near}));
        }
        InetAddress[] one = {far};
        // A one-element array is expected back as the same instance.
        assertSame(one, service.sortByNearest(one));

        List<String> paths = new ArrayList<String>();
        // A 200 reply whose body reads "Status: Throttled" must still raise RemoteException. The
        // recorded path shows the query: src is the local address, and dest lists the candidates
        // comma-separated in the order given.
        HttpServer server = serve(paths, 200, "Status: Throttled\n");
        try {
            service.setEndpoint(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/"));
            service.sortByNearest(new InetAddress[] {far, near});
            fail("a refusal was taken for an answer");
        } catch (NetworkLocalityService.RemoteException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Throttled calling 'http://127.0.0.1:"));
            assertEquals("/FindNearestUnweighted-1.0?src=" + local.getHostAddress() + "&dest="
                    + far.getHostAddress() + "," + near.getHostAddress(), paths.get(0));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void fetchesAUrlRetryingServerErrors() throws Exception {
        File folder = tmp.newFolder();
        Fixtures.write(new File(folder, "key"), "content");
        UserAgent ua = new UserAgent();
        try (StandIn master = StandIn.start("package-master", folder.getPath())) {
            Response response = ua.request(new URL(master.url(), "get.cgi?s3key=key"));
            try (InputStream in = response.getInputStream()) {
                assertEquals("content", new String(in.readAllBytes()));
            }
            try {
                ua.request(new URL(master.url(), "get.cgi?s3key=missing"));
                fail("a missing key was found");
            } catch (NotFoundException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("get.cgi?s3key=missing"));
            }
        }
        List<String> paths = new ArrayList<String>();
        // The first request gets 503 and the retry gets 200. setRetries(1) allows a single retry,
        // so exactly two requests arrive.
        HttpServer server = serve(paths, 503, "busy", 200, "ok");
        try {
            ua.setRetries(1);
            Response response = ua.request(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/x"));
            assertEquals("ok", new String(response.getInputStream().readAllBytes()));
            assertEquals(2, paths.size());
        } finally {
            server.stop(0);
        }
    }
}
