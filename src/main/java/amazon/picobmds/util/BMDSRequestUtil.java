package amazon.picobmds.util;

import amazon.picobmds.BMDSClientException;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Note: This class is an internal artifact of the BMDSClient implementation. It
 * is not intended for general client use.
 * <p>
 * Utility class for creating BMDS request URL
 * </p>
 */
public final class BMDSRequestUtil {

	/**
	 * Requests always use plain http; the caller gives the port explicitly and it is always part
	 * of the URL.
	 */
	private static final String HTTP_PROTOCOL = "http";
	private static final String BMDS_PATH = "/BMDS?";
	private static final String GET_PACKAGE_VERSION_METHOD = "getPackageVersionByVersionSet";
	
	private BMDSRequestUtil() {}

	/**
	 * Constructs the URL for <code>getPackageVersionByVersionSet</code> method
	 * for the given package, major version and version set on host:port.
	 * 
	 * @param host
	 * @param port
	 * @param packageName
	 * @param majorVersion
	 * @param versionSetName
	 * @return the request URL as a string
	 * @throws BMDSClientException if the URL is malformed
	 */
	public static String constructBMDSUrl(String host, int port, String packageName, String majorVersion,
			String versionSetName) throws BMDSClientException
	{
		StringBuilder bmdsPath = new StringBuilder();
		bmdsPath.append(BMDS_PATH).append("method=");
		bmdsPath.append(GET_PACKAGE_VERSION_METHOD).append("&packageName=");
		bmdsPath.append(packageName).append("&majorVersion=").append(majorVersion).append(
				"&versionSetName=");
		bmdsPath.append(versionSetName);

		return getURLString(host, port, bmdsPath.toString());
	}

	/**
	 * Helper method which constructs the URL string for the given
	 * host:port and path
	 * 
	 * @param host
	 * @param port
	 * @param path
	 * @return the URL as a string
	 */
	private static String getURLString(String host, int port, String path) throws BMDSClientException
	{
		String urlString = null;
		
		try {
			// The path string also carries the query, and URL takes the whole of it as the file
			// part.
			URL baseURL = new URL(HTTP_PROTOCOL, host, port, path);
			
			urlString = baseURL.toString();
		} catch (MalformedURLException e) {
			throw new BMDSClientException("Invalid URL specified: "+ HTTP_PROTOCOL + "://" + host + ":" + port + "/" + path); 
		}

		return urlString;
	}

}
