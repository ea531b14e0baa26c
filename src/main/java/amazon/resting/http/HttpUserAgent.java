package amazon.resting.http;

/**
 * A user-agent is a string sent in the HTTP header that uniquely identifies the
 * Web browser when forming HTTP requests.  A user-agent string is commonly
 * formed by a name and version number separated by a separator i.e. "Netscape/1.1".
 * <p>
 * This particular class should be used to create a user-agent string to be
 * used in any Resting requests.
 * </p>
 */
public class HttpUserAgent
{
	/**
	 * Example: getInstance("ExampleProduct", "1.0") gives "ExampleProduct/1.0".
	 */
	private static final String VERSION_SEPARATOR = "/";
	private final String userAgent;
	
	/**
	 * All-args constructor for a {@link HttpUserAgent}.
	 * 
	 * @param userAgent The user-agent string e.g. "Netscape/1.1"
	 */
	private HttpUserAgent(final String userAgent)
	{	
		// The string is stored as built. getUserAgentString returns it unchanged, and invokeCall
		// sets it as the request's agent.
		this.userAgent = userAgent;
	}
	
	/**
	 * Returns the user-agent string built using {@link #getInstance} method
	 * 
	 * @return The user-agent string e.g., "Netscape/1.1"
	 */
	public String getUserAgentString()
	{
			return this.userAgent;
	}
	
	/**
	 * Returns an instance of {@link HttpUserAgent}.
	 * 
	 * @param productName
	 *            The name of the product using the Resting library e.g.,
	 *            "ExampleProduct". The product name cannot be <code>null</code>.
	 * @param productVersion
	 *            The product version e.g., "1.0". The product version cannot be
	 *            <code>null</code>.
	 * @return A HttpUserAgent object built based on the given product name and
	 *         version.
	 * 
	 * @throws IllegalArgumentException
	 *             if the product name is <code>null</code>.
	 * @throws IllegalArgumentException
	 *             if the product version is <code>null</code>.
	 */
	public static HttpUserAgent getInstance(final String productName, 
			final String productVersion) 
	{
		// Only null is rejected. Empty strings pass, so ("", "") gives "/", and neither part is
		// checked for the separator.
		if (productName == null) {
			throw new IllegalArgumentException("Product name cannot be null!");
		}
		
		if (productVersion == null) {
			throw new IllegalArgumentException("Product version cannot be null!");
		}
		
	    StringBuilder builder = new StringBuilder();
	    
	    builder.append(productName);
	    builder.append(VERSION_SEPARATOR);
	    builder.append(productVersion);
	    
	    return new HttpUserAgent(builder.toString());
	}
}
