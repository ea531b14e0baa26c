/*
 * Stand-in for the Restlet 1.x framework, which no package registry serves here: only the members
 * that this project calls, doing real HTTP with HttpURLConnection.
 */
package org.restlet.data;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.restlet.resource.Representation;
import org.restlet.util.Series;

/**
 * Named values, as sent in a web form or as request headers.
 */
public class Form extends Series<Parameter> {
    private static final long serialVersionUID = 1L;

    public boolean add(String name, String value) {
        return add(new Parameter(name, value));
    }

    /**
     * Returns the form url-encoded, as "a=1&b=x+y".
     */
    public Representation getWebRepresentation() {
        StringBuilder sb = new StringBuilder();
        for (Parameter parameter : this) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(parameter.getName(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(parameter.getValue(), StandardCharsets.UTF_8));
        }
        return new Representation(new ByteArrayInputStream(sb.toString().getBytes(StandardCharsets.UTF_8)),
                "application/x-www-form-urlencoded");
    }
}
