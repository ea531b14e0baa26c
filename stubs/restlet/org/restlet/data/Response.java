/*
 * Stand-in for the Restlet 1.x framework, which no package registry serves here: only the members
 * that this project calls, doing real HTTP with HttpURLConnection.
 */
package org.restlet.data;

import org.restlet.resource.Representation;

/**
 * The answer to a request: a status and an entity.
 */
public class Response {
    private Status status;
    private Representation entity;

    /**
     * @param request the request this answers
     */
    public Response(Request request) {
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Representation getEntity() {
        return entity;
    }

    public void setEntity(Representation entity) {
        this.entity = entity;
    }
}
