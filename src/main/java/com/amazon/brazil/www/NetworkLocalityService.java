package com.amazon.brazil.www;

import java.io.BufferedReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * A wrapper around a network locality service.  This can be used to request the
 * given IP addresses sorted by nearness to the local host.
 */
public class NetworkLocalityService {
    private URL endpoint;
    private InetAddress localhost;
    private UserAgent ua;

    /**
     * Signals that the remote service encountered an error and identifies the client's URL and
     * response error status code.
     */
    public static class RemoteException extends RuntimeException {
        private static final long serialVersionUID = -3753608487621404886L;
        private URL url;

        public RemoteException(URL url, String msg) {
            super(msg + " calling '" + url + "'");
            this.url = url;
        }

        public URL getURL() {
            return url;
        }
    }

    /**
     * Creates a locality service with the default endpoint and a new default UserAgent.
     */
    public NetworkLocalityService() {
        try {
            this.endpoint = new URL("http://net-locality.example:6224/");
        } catch (MalformedURLException ex) {
            // Can't happen.  The URL is hard-coded
        }
        localhost = null;
        ua = new UserAgent();
    }

    /**
     * Creates a locality service with the specified UserAgent, or a new one if null.
     */
    public NetworkLocalityService(UserAgent ua) {
        try {
            this.endpoint = new URL("http://net-locality.example:6224/");
        } catch (MalformedURLException ex) {
            // Can't happen.  The URL is hard-coded
        }
        localhost = null;
        this.ua = null;

        // A null UserAgent is replaced with a new default one.
        this.ua = (null == ua) ? new UserAgent() : ua;
    }

    /**
     * Returns the given addresses sorted from closest to farthest.
     */
    public InetAddress[] sortByNearest(InetAddress[] addresses) {
        // Configuration is checked before the arguments, so a missing localhost or endpoint is
        // reported even for short arrays.
        if (null == getLocalhost()) {
            throw new IllegalStateException("Unable to configure a default localhost address.  Please" +
                    " call setLocalhost() first");
        } else if (null == getEndpoint()) {
            throw new IllegalStateException("Unable to configure a default endpoint.  Please call" +
                    " setEndpoint() first");
        } else if ((null == addresses) || (2 > addresses.length)) {
            // With fewer than two addresses there is nothing to sort, so no remote call is made;
            // null is returned unchanged.
            return addresses;
        }
        URL url = createFindNearestUnweightedURL(addresses);
        BufferedReader reader = new BufferedReader(getUserAgent().request(url).createReader());
        // Sized to the input. If null entries were skipped in the request, or the reply has fewer
        // lines, the trailing slots stay null.
        InetAddress[] result = new InetAddress[addresses.length];

        // offset advances only on address lines; blank and status lines do not count. Lines after
        // the array is full are never read.
        for (int offset = 0; offset < result.length; ) {
            String line;
            try {
                line = reader.readLine();
            } catch (IOException ex) {
                // Should only occur if netloc disconnected the stream without
                // returning an error.
                throw new RuntimeException(ex);
            }
            if (null == line) {
                break;
            }
            line = line.trim();
            if ("".equals(line)) {
                continue;
            }
            // Any status other than OK becomes a RemoteException that carries the request URL.
            if (line.startsWith("Status: ")) {
                String msg = line.substring("Status: ".length());
                if (!"OK".equals(msg)) {
                    throw new RemoteException(url, msg);
                }
                continue;
            }
            try {
            	// Use getByName so no reverse DNS lookup is done.
                result[offset++] = InetAddress.getByName(line.trim());
            } catch (UnknownHostException ex) {
                // Should only occur if netloc returned a bogus IP address or
                // butchered the request.
                throw new RuntimeException(ex);
            }
        }
        try {
            reader.close();
        } catch (IOException ex) {
            throw new RuntimeException(ex);
        }
        return result;
    }
    
    private URL createFindNearestUnweightedURL(InetAddress[] addresses) {
        StringBuilder sb = new StringBuilder("FindNearestUnweighted-1.0?src=");
        sb.append(getLocalhost().getHostAddress());
        sb.append("&dest=");
        boolean first = true;
        for(InetAddress addr : addresses) {
            // Null entries are skipped, and commas go only between written addresses, e.g. [a,
            // null, b] gives dest=a,b.
            if(null != addr) {
            	if(first) {
            		first = false;
            	} else {
            		sb.append(",");
            	}
            	sb.append(addr.getHostAddress());
            }
        }
        try {
            // Resolved relative to the endpoint, so the endpoint path must end in "/" to be kept.
            return new URL(getEndpoint(), sb.toString());
        } catch (MalformedURLException ex) {
            // Should never occur.
            throw new RuntimeException(ex);
        }
    }
    public UserAgent getUserAgent() {
        return ua;
    }
    public InetAddress getLocalhost() {
        // Without an explicit localhost, the local address is looked up again on every call and
        // may be null.
        return (null == localhost) ? UserAgent.getLocalAddress() : localhost;
    }
    public URL getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(URL endpoint) {
        // A null endpoint is rejected here.
        if(null == endpoint) {
            throw new IllegalArgumentException("Must specify a non-null endpoint");
        }
        this.endpoint = endpoint;
    }
}
