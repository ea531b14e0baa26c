/*
 * Checked exception that the workspace and bootstrap code throw for failed setup, lookup and
 * config parsing.
 */
package amazon.ht2.mini.trails.core;

@SuppressWarnings("serial")
public class TrailsException extends Exception {

	public TrailsException() {
		super();
	}

	public TrailsException(String message) {
		super(message);
	}

	public TrailsException(Throwable cause) {
		super(cause);
	}

	/**
	 * Wraps lower-level failures, such as an unreadable config file, with a message while keeping
	 * the cause.
	 */
	public TrailsException(String message, Throwable cause) {
		super(message, cause);
	}

}
