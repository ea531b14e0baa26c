package com.torrinix.restlet;

import java.util.logging.Logger;

import org.restlet.Context;
import org.restlet.Server;
import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.util.Series;

/**
 * Server connector helper. Used on server-side connectors to route REST
 * call to an application.
 */
public class ServerHelper extends ConnectorHelper {
    /** My server. */
    private Server server;

    /**
     * Constructor.
     * @param server The server to help.
     */
    public ServerHelper(Server server) {
        this.server = server;
    }

    /**
     * Returns the server.
     * @return The server.
     */
    public Server getServer() {
        return this.server;
    }

    public Series<Parameter> getParameters() {
        // Falls back to an empty Form when there is no server or its context has no parameters, so
        // the result is never null.
        Series<Parameter> result = (getServer() != null) ? getServer().getContext()
                .getParameters() : null;

        if (result == null) {
            result = new Form();
        }

        return result;
    }

    public Logger getLogger() {
        // Unlike getParameters, this and getContext assume a server was given to the constructor.
        return getServer().getLogger();
    }

    public Context getContext() {
        return getServer().getContext();
    }

    /**
     * Routes the incoming call to the target application.
     * 
     * @param request
     *            The incoming request.
     * @param response
     *            The response to update.
     */
    @Override
    public void handle(Request request, Response response) {
        // Route the request to the server instead of the connector
        getServer().handle(request, response);
    }

}
