/*
 * Stand-in for the Restlet 1.x framework, which no package registry serves here: only the members
 * that this project calls, doing real HTTP with HttpURLConnection.
 */
package org.restlet;

import java.util.function.BiConsumer;
import java.util.logging.Logger;

import org.restlet.data.Request;
import org.restlet.data.Response;

/**
 * A server connector: every call it handles goes to the handler it was made with.
 */
public class Server {
    private final Context context = new Context();
    private final BiConsumer<Request, Response> handler;

    public Server(BiConsumer<Request, Response> handler) {
        this.handler = handler;
    }

    public Context getContext() {
        return context;
    }

    public Logger getLogger() {
        return Logger.getLogger(Server.class.getName());
    }

    public void handle(Request request, Response response) {
        handler.accept(request, response);
    }
}
