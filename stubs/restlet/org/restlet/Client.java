/*
 * Stand-in for the Restlet 1.x framework, which no package registry serves here: only the members
 * that this project calls, doing real HTTP with HttpURLConnection.
 */
package org.restlet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Logger;

import org.restlet.data.Form;
import org.restlet.data.Parameter;
import org.restlet.data.Protocol;
import org.restlet.data.Request;
import org.restlet.data.Response;
import org.restlet.data.Status;
import org.restlet.resource.Representation;

/**
 * An HTTP client connector. The context parameters connectTimeout and readTimeout are in
 * milliseconds.
 */
public class Client {
    /** A call that fails to connect or times out: neither success nor client nor server error. */
    private static final int CONNECTOR_ERROR = 1001;

    private final Context context = new Context();

    /**
     * @param protocol the protocol to speak; HTTP is the only one
     */
    public Client(Protocol protocol) {
    }

    public Context getContext() {
        return context;
    }

    public Logger getLogger() {
        return Logger.getLogger(Client.class.getName());
    }

    /**
     * Makes the call and returns its response, whose entity streams the body.
     */
    public Response handle(Request request) {
        Response response = new Response(request);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.getResourceRef()).openConnection();
            conn.setRequestMethod(request.getMethod().getName());
            conn.setConnectTimeout(getTimeout("connectTimeout"));
            conn.setReadTimeout(getTimeout("readTimeout"));
            Form headers = (Form) request.getAttributes().get("org.restlet.http.headers");
            if (headers != null) {
                for (Parameter header : headers) {
                    conn.addRequestProperty(header.getName(), header.getValue());
                }
            }
            if (request.getClientInfo().getAgent() != null) {
                conn.setRequestProperty("User-Agent", request.getClientInfo().getAgent());
            }
            Representation entity = request.getEntity();
            if (entity != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", entity.getMediaType());
                try (InputStream in = entity.getStream(); OutputStream out = conn.getOutputStream()) {
                    in.transferTo(out);
                }
            }
            int code = conn.getResponseCode();
            response.setStatus(new Status(code, conn.getResponseMessage()));
            InputStream body = (code >= 400) ? conn.getErrorStream() : conn.getInputStream();
            response.setEntity(new Representation(
                    (body == null) ? new ByteArrayInputStream(new byte[0]) : body, conn.getContentType()));
        } catch (IOException e) {
            response.setStatus(new Status(CONNECTOR_ERROR, e.toString()));
        }
        return response;
    }

    private int getTimeout(String name) {
        for (Parameter parameter : context.getParameters()) {
            if (parameter.getName().equals(name)) {
                return Integer.parseInt(parameter.getValue());
            }
        }
        return 0;
    }
}
