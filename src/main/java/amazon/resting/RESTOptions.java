package amazon.resting;

import amazon.resting.http.HttpHeader;
import amazon.resting.http.HttpUserAgent;
import amazon.resting.retry.RetryStrategy;

/**
 * Describes options to be interpreted by the REST proxy generator
 */
public class RESTOptions
{
	/**
	 * All three fields are final. The constructor is private, so only the null-checked factories
	 * create instances, and the fields are never null.
	 */
	private final RetryStrategy retryStrategy;
	private final HttpUserAgent userAgent;
	private final HttpHeader header;
	
	/**
	 * All-args constructor for REST options
	 * 
	 * @param retryStrategy A {@link RetryStrategy} defining retry behavior for this call
	 * @param userAgent A {@link HttpUserAgent} defining the user agent used in the call
	 * @param header A {@link HttpHeader} holding the header fields sent with the call
	 */
	private RESTOptions(RetryStrategy retryStrategy,
			HttpUserAgent userAgent,
			HttpHeader header) 
	{
		this.retryStrategy = retryStrategy;
		this.userAgent = userAgent;
		this.header = header;
	}

	/**
	 * Returns an instance of {@link RESTOptions} with a empty header.
	 * 
	 * @param retryStrategy A retry strategy object to be used in the {@link RESTOptions} instance returned.
	 * 			The retry strategy object cannot be <code>null</code>.
	 * @param userAgent An user agent object to be used in the {@link RESTOptions} instance returned.
	 * 			The user agent object cannot be <code>null</code>.
	 * 
	 * @return {@link RESTOptions} with empty header.
	 * 
	 * @throws IllegalArgumentException if {@code retryStrategy} is <code>null</code>.
	 * @throws IllegalArgumentException if {@code userAgent} is <code>null</code>.
	 */
	public static RESTOptions getInstance(RetryStrategy retryStrategy,
			HttpUserAgent userAgent) 
	{
		// This overload checks the same two arguments as the three-argument factory, but it
		// supplies its own header instead of taking one.
		if (retryStrategy == null) {
			throw new IllegalArgumentException("Retry strategy cannot be null!");
		}
		
		if (userAgent == null) {
			throw new IllegalArgumentException("User agent cannot be null!");
		}
		
		// Each call builds a new empty header, so instances made here never share header fields.
		return new RESTOptions(retryStrategy, userAgent, getDefaultHeader());
	}
	
	/**
	 * Returns an instance of {@link RESTOptions}.
	 * 
	 * @param retryStrategy A retry strategy object to be used in the {@link RESTOptions} instance returned.
	 * 			The retry strategy object cannot be <code>null</code>.
	 * @param userAgent An user agent object to be used in the {@link RESTOptions} instance returned.
	 * 			The user agent object cannot be <code>null</code>.
	 * @param header A header object to be used in the {@link RESTOptions} instance returned.
	 * 			The header object cannot be <code>null</code>.
	 * 
	 * @return {@link RESTOptions} with given parameters.
	 * 
	 * @throws IllegalArgumentException if {@code retryStrategy} is <code>null</code>.
	 * @throws IllegalArgumentException if {@code userAgent} is <code>null</code>.
	 * @throws IllegalArgumentException if {@code header} is <code>null</code>.
	 */
	public static RESTOptions getInstance(RetryStrategy retryStrategy,
			HttpUserAgent userAgent, HttpHeader header) 
	{
		if (retryStrategy == null) {
			throw new IllegalArgumentException("Retry strategy cannot be null!");
		}
		
		if (userAgent == null) {
			throw new IllegalArgumentException("User agent cannot be null!");
		}
		
		if (header == null) {
			throw new IllegalArgumentException("Header cannot be null!");
		}
		
		return new RESTOptions(retryStrategy, userAgent, header);
	}
	
	/**
	 * Returns the header.
	 * 
	 * @return A HTTP header.
	 */
	public HttpHeader getHeader() 
	{
		// This returns the stored header object itself. Anything added to its field list changes
		// what every later call with these options sends.
		return this.header;
	}
	
	/**
	 * Gets the retry strategy used for proxy calls using this <code>RESTOptions</code>
	 * 
	 * @return A {@link RetryStrategy} object.
	 */
	public RetryStrategy getRetryStrategy() 
	{
		return this.retryStrategy;
	}
	
	/**
	 * Gets the HTTP user-agent used for proxy calls
	 * 
	 * @return A {@link HttpUserAgent} object.
	 */
	public HttpUserAgent getUserAgent()
	{
		return this.userAgent;
	}
	
	private static HttpHeader getDefaultHeader()
	{
		// A builder with no addField calls yields an empty field list, so invokeCall adds no extra
		// headers for these options.
		HttpHeader.Builder builder = new HttpHeader.Builder();
		
		return builder.build();
	}
	
}
