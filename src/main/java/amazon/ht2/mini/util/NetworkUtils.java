package amazon.ht2.mini.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Provides network utility-methods to HT2, such as the computation of string-IP
 * addresses.
 */
public class NetworkUtils {

    /**
     * For example, would return 203.0.113.10
     *
     * @param hostname Hostname of the IP address to return.
     * @return The IP address for the host name.
     * @throws UnknownHostException if the host name cannot be resolved
     */
    public static String getIPAddressForHostname(String hostname) throws UnknownHostException {
        // A literal IP string is parsed without a lookup; any other name may block on DNS
        // resolution.
        return getIPAddressForInetAddress(InetAddress.getByName(hostname));
    }

    /**
     * @param inetAddress the address to format
     * @return the address bytes as a dot-separated decimal string
     */
    public static String getIPAddressForInetAddress(InetAddress inetAddress) {
        // Bytes come in network order: IPv4 gives four numbers, IPv6 sixteen, all joined by dots.
        byte[] address = inetAddress.getAddress();
        // Convert the address bytes to a human-readable string
        StringBuilder stringBuilder = new StringBuilder();
        for (int index = 0; index < address.length; index++) {
            if (index > 0) {
                stringBuilder.append(".");
            }
            // Java bytes are signed; masking with 0xFF turns (byte) -64 into 192 rather than -64.
            stringBuilder.append(address[index] & 0xFF);
        }
        return stringBuilder.toString();
    }

    /**
     *
     * @return The IP address for the local host.
     * @throws UnknownHostException if the local host name cannot be resolved
     */
    public static String getLocalHostIPAddress() throws UnknownHostException {
        return getIPAddressForInetAddress(InetAddress.getLocalHost());
    }
}
