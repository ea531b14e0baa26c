package amazon.resting;

/**
 * Checked exception thrown when a REST call fails after its retries, or its output cannot be read.
 */
public class RESTException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RESTException(String message)
	{
		super(message);
	}

	public RESTException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
