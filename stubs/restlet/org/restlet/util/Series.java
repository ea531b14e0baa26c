/*
 * Stand-in for the Restlet 1.x framework, which no package registry serves here: only the members
 * that this project calls, doing real HTTP with HttpURLConnection.
 */
package org.restlet.util;

import java.util.ArrayList;

import org.restlet.data.Parameter;

/**
 * An ordered list of named values; a name may occur more than once.
 */
public class Series<T extends Parameter> extends ArrayList<T> {
    private static final long serialVersionUID = 1L;
}
