/*
 * Stand-in for the Restlet 1.x framework, which no package registry serves here: only the members
 * that this project calls, doing real HTTP with HttpURLConnection.
 */
package org.restlet;

import org.restlet.data.Form;

/**
 * The settings of a connector, as named parameters.
 */
public class Context {
    private final Form parameters = new Form();

    public Form getParameters() {
        return parameters;
    }
}
