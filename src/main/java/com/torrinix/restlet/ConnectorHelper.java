package com.torrinix.restlet;

import org.restlet.data.Request;
import org.restlet.data.Response;

/**
 * Base of the connector helpers, which hand each call on to the part of the application that
 * answers it.
 */
public abstract class ConnectorHelper {

    /**
     * Handles a call.
     * 
     * @param request
     *            The request to handle.
     * @param response
     *            The response to update.
     */
    public abstract void handle(Request request, Response response);

}
