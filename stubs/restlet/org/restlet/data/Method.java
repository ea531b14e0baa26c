/*
 * Stand-in for the Restlet 1.x framework, which no package registry serves here: only the members
 * that this project calls, doing real HTTP with HttpURLConnection.
 */
package org.restlet.data;

/**
 * An HTTP method.
 */
public final class Method {
    public static final Method GET = new Method("GET");

    private final String name;

    private Method(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
