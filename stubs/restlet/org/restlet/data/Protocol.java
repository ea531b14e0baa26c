/*
 * Stand-in for the Restlet 1.x framework, which no package registry serves here: only the members
 * that this project calls, doing real HTTP with HttpURLConnection.
 */
package org.restlet.data;

/**
 * A connector protocol; HTTP is the only one the Client speaks.
 */
public final class Protocol {
    public static final Protocol HTTP = new Protocol();

    private Protocol() {
    }
}
