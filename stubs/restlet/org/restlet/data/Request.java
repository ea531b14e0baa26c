/*
 * Stand-in for the Restlet 1.x framework, which no package registry serves here: only the members
 * that this project calls, doing real HTTP with HttpURLConnection.
 */
package org.restlet.data;

import java.util.HashMap;
import java.util.Map;

import org.restlet.resource.Representation;

/**
 * A call's method, target URI, entity, attributes and client information.
 */
public class Request {
    private final Method method;
    private final String resourceRef;
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    private final ClientInfo clientInfo = new ClientInfo();
    private Representation entity;

    public Request(Method method, String resourceRef) {
        this.method = method;
        this.resourceRef = resourceRef;
    }

    public Method getMethod() {
        return method;
    }

    public String getResourceRef() {
        return resourceRef;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public Representation getEntity() {
        return entity;
    }

    public void setEntity(Representation entity) {
        this.entity = entity;
    }
}
