/*
 * Stand-in for the Restlet 1.x framework, which no package registry serves here: only the members
 * that this project calls, doing real HTTP with HttpURLConnection.
 */
package org.restlet.resource;

import java.io.IOException;
import java.io.InputStream;

/**
 * The content of a request or response, read once as a stream.
 */
public class Representation {
    private final InputStream stream;
    private final String mediaType;

    public Representation(InputStream stream, String mediaType) {
        this.stream = stream;
        this.mediaType = mediaType;
    }

    public InputStream getStream() throws IOException {
        return stream;
    }

    public String getMediaType() {
        return mediaType;
    }
}
