/*
 * Checks that ServerHelper hands a request and its response to the handler of the Server it wraps,
 * and that a helper built with a null server starts with no parameters.
 */
package com.torrinix.restlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.restlet.Server;
import org.restlet.data.Method;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;

public class ServerHelperTest {

    @Test
    public void routesARequestToItsServer() {
        ServerHelper helper = new ServerHelper(new Server((request, response) ->
                response.setStatus(new Status(202, "seen " + request.getResourceRef()))));
        // The handler writes into the response that is passed in, so this same object carries the
        // 202 status and the description.
        Response response = new Response(new Request(Method.GET, "http://127.0.0.1/x"));
        helper.handle(new Request(Method.GET, "http://127.0.0.1/x"), response);
        assertEquals(202, response.getStatus().getCode());
        assertEquals("seen http://127.0.0.1/x", response.getStatus().getDescription());
        assertTrue(new ServerHelper(null).getParameters().isEmpty());
    }
}
