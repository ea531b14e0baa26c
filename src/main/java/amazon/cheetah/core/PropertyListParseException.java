/*
 * Checked exception for parse failures whose message always ends with the input's source. For
 * example, message "Extra ')'" with source a.conf gives "Extra ')' (at source: a.conf)", and a
 * null source gives "(at unknown source)".
 */
package amazon.cheetah.core;

public final class PropertyListParseException extends Exception {
    private static final long serialVersionUID = 5226556093049075906L;

    public PropertyListParseException(String message, String source) {
        super(formatMessage(message, source));
    }

    public PropertyListParseException(String message, String source, Throwable cause) {
        super(formatMessage(message, source), cause);
    }

    private static String formatMessage(String message, String source) {
        StringBuilder builder = new StringBuilder(message);
        if (source == null) {
            builder.append(" (at unknown source)");
        } else {
            builder.append(" (at source: " + source + ")");
        }
        return builder.toString();
    }
}
