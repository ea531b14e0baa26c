/*
 * Checked exception that BMDSClient raises when a query or a stream close fails, with an optional
 * message and cause.
 */
package amazon.picobmds;

public class BMDSClientException extends Exception {
    private static final long serialVersionUID = 3667498664042734406L;

    public BMDSClientException(final Throwable cause) {
        super(cause);
    }
    
    public BMDSClientException(final String message) {
        super(message);
    }
    
    public BMDSClientException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
