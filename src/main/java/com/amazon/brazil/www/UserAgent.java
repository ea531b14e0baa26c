package com.amazon.brazil.www;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A convenience wrapper around HttpURLConnection that makes it easy to send requests and get the
 * results.
 */
public class UserAgent {
    private int retries = 3;
    private int timeoutSeconds = 60;
    private String username;
    private String hostname;
    private String program;
    private String userAgent;
    private static Logger log = Logger.getLogger(UserAgent.class.getName());
    public void setRetries(int retries) {
        // Zero retries means a single attempt.
        if (retries < 0) {
            throw new IllegalArgumentException("You must specify a non-negative retry (got " + retries + ")");
        }
        this.retries = retries;
    }
    public void setTimeout(int timeout) {
        // Zero means no read timeout is set on the connection.
        if (timeout < 0) {
            throw new IllegalArgumentException("You must specify a non-negative timeout (got " + timeout + ")");
        }
        this.timeoutSeconds = timeout;
    }
    public void setUsername(String username) {
        this.username = username;
    }
    public void setHostname(String hostname) {
        this.hostname = hostname;
    }
    public void setProgram(String program) {
        this.program = program;
    }
    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
    /**
     * Convenience method to request a URL using the GET method.
     *
     * @param url The URL to request.
     * @return the Response
     * @throws NotFoundException  if the file is not found
     * @throws RuntimeException on an IOException
     */
    public Response request(URL url) {
        return request(null, url);
    }
    /**
     * Make a request from the specified URL with the optionally specified method.  It is the
     * callers responsibility to close the input stream.
     *
     * @param method the method such as 'GET' or 'POST' or NULL to use the default.
     * @param url    The URL to request.
     * @return the Response
     * @throws NotFoundException  if the file is not found
     * @throws RuntimeException on an IOException
     */
    public Response request(String method, URL url) {
        Exception ex = null;
        try {
            return dangerousRequest(method, url);
        // catch all exceptions and rethrow to avoid annoying exception class split between checked
        // and unchecked exceptions.  Simplifies the users problems.
        } catch (Exception iox) {
            ex = iox;
            try {
                // Reconstruct the exception with more information as to what was being requested.
                Constructor<? extends Exception> constructor = ex.getClass().getConstructor(String.class);
                Exception newException =  constructor.newInstance(ex.getMessage() + 
                        " when requesting '" + url + "'");
                // Replace the stack trace with the original stack trace.
                newException.setStackTrace(ex.getStackTrace());
                ex = newException;
            } catch (Exception iox2) {
                // Keep the original exception.
            }
            // HttpURLConnection reports 404 as FileNotFoundException, mapped here to
            // NotFoundException. Checked exceptions are wrapped so callers only see unchecked
            // ones.
            if (ex instanceof FileNotFoundException) {
                throw new NotFoundException(ex);
            } else if (ex instanceof RuntimeException) {
                throw (RuntimeException) ex;
            } else {
                throw new RuntimeException(ex);
            }
        }
    }
    public static String getUsername() {
        String result = System.getProperty("user.name");
        // Falls back to the USER environment variable and may still return null.
        if (null == result) {
            result = System.getenv("USER");
        }
        return result;
    }
    // TODO we should probably properly support IPv4 or IPv6
    /**
     * Gets the local address for this program, preferring an ipV4 address over an ipv6 one.
     *
     * @return the local address or NULL if one cannot be found.
     */
    public static InetAddress getLocalAddress() {
        Enumeration<NetworkInterface> interfaces;
        InetAddress ipv6address = null;

        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException ex) {
            log.log(Level.SEVERE, "NetworkInterface.getNetworkInterfaces: FAILED", ex);
            return null;
        }

        while (interfaces.hasMoreElements()) {
            NetworkInterface iface = interfaces.nextElement();
            Enumeration<InetAddress> addresses = iface.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                if (address.isLoopbackAddress()) {
                    continue;
                }
                if (address instanceof Inet4Address) {
                    // The first non-loopback IPv4 address wins at once. Otherwise the last
                    // non-loopback IPv6 address seen is returned, or null if there is none.
                    return address;
                } else {
                    ipv6address = address;
                }
            }
        }

        return ipv6address;
    }
    /**
     * Return the name of this program as determined by the call stack.
     *
     * @return the class name at the bottom of the call stack.
     */
    public static String getProgramName() {
        Exception ex = new Exception();
        StackTraceElement[] stack = ex.getStackTrace();
        // The bottom frame is the entry point of the calling thread. On the main thread this is
        // the class holding main.
        return stack[stack.length - 1].getClassName();
    }
    private Response dangerousRequest(String method, URL url) throws Exception {
        log.fine(((null == method) ? "GET" : method) + " " + url);

        HttpURLConnection conn;
        int sleepSeconds = 2;
        int i = 0;
        SocketTimeoutException timeoutEx;
        while (true) {
            // A connection makes a single request, so each try opens its own.
            conn = openConnection(method, url);
            // Starts at 500 so a timeout is treated like a server error and retried.
            int responseCode = 500;
            timeoutEx = null;

            try {
                conn.connect();
                responseCode = conn.getResponseCode();
            } catch (SocketTimeoutException ex) {
                // Catch and resubmit.  Helps to ignore this so
                // we can log, but the disposition will be the same.
                timeoutEx = ex;
            }
            // Responses below 500 return without retry. With retries=3 there are up to four
            // attempts, with sleeps of 2, 4 and 8 seconds.
            if (responseCode < 500 || i >= retries) {
                break;
            }
            StringBuilder msg = new StringBuilder();
            if (null != timeoutEx) {
                msg.append("Timeout after " + timeoutSeconds + " seconds from '");
            } else {
                msg.append("Got '" + responseCode + "' status from '");
            }
            conn.disconnect();
            msg.append(url + "' retrying in " + sleepSeconds + " seconds");
            log.warning(msg.toString());
            Thread.sleep(sleepSeconds * 1000);
            sleepSeconds *= 2;
            i++;
        }
        // A timeout on the last attempt is rethrown. A 5xx on the last attempt makes
        // getInputStream below throw an IOException.
        if (null != timeoutEx) {
            throw timeoutEx;
        }
        Response response = new Response();
        response.setInputStream(conn.getInputStream());
        response.setContentEncoding(conn.getContentEncoding());
        return response;
    }
    private HttpURLConnection openConnection(String method, URL url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        if (0 != this.timeoutSeconds) {
            // Seconds are converted to milliseconds. Only the read timeout is set, not the connect
            // timeout.
            conn.setReadTimeout(this.timeoutSeconds * 1000);
        }
        // Each unset header value falls back to a default computed again on every request.
        conn.setRequestProperty("User-Agent", (userAgent == null) ? getDefaultUserAgent() : userAgent);
        conn.setRequestProperty("x-amzn-user", (username == null) ? getDefaultUsername() : username);
        conn.setRequestProperty("x-amzn-hostname", (hostname == null) ? getDefaultHostname() : hostname);
        conn.setRequestProperty("x-amzn-program", (program == null) ? getDefaultProgram() : program);
        if (null != method) {
            conn.setRequestMethod(method);
        }
        return conn;
    }
    private static String getDefaultHostname() {
        InetAddress addr = getLocalAddress();
        return (null == addr) ? "unknown" : addr.getHostAddress();
    }
    private static String getDefaultUsername() {
        // REMOTE_USER is preferred, then the user name, then "unknown".
        String result = System.getenv("REMOTE_USER");
        if (null == result) {
            result = getUsername();
        }
        if (null == result) {
            result = "unknown";
        }
        return result;
    }
    private static String getDefaultProgram() {
        return getProgramName();
    }
    private static String getDefaultUserAgent() {
        return UserAgent.class.getName();
   }
}
