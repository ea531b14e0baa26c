/*
 * Keeps every commons-logging call in memory as the level name, a space and the message's string
 * form. Throwables are dropped, and text joins the lines with newlines. Every is*Enabled method
 * returns true, so callers that guard their log calls still get recorded.
 */
package testsupport;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;

/** A Log with every level enabled that keeps each message as "LEVEL message". */
public class RecordingLog implements Log {
    /**
     * Public and mutable, so tests can inspect or clear the recorded lines directly.
     */
    public final List<String> lines = new ArrayList<String>();

    public String text() {
        return String.join("\n", lines);
    }

    /**
     * String concatenation turns a null message into "LEVEL null" rather than failing.
     */
    private void add(String level, Object message) {
        lines.add(level + " " + message);
    }

    public void debug(Object m) { add("DEBUG", m); }
    public void debug(Object m, Throwable t) { add("DEBUG", m); }
    public void error(Object m) { add("ERROR", m); }
    public void error(Object m, Throwable t) { add("ERROR", m); }
    public void fatal(Object m) { add("FATAL", m); }
    public void fatal(Object m, Throwable t) { add("FATAL", m); }
    public void info(Object m) { add("INFO", m); }
    public void info(Object m, Throwable t) { add("INFO", m); }
    public void trace(Object m) { add("TRACE", m); }
    public void trace(Object m, Throwable t) { add("TRACE", m); }
    public void warn(Object m) { add("WARN", m); }
    public void warn(Object m, Throwable t) { add("WARN", m); }
    public boolean isDebugEnabled() { return true; }
    public boolean isErrorEnabled() { return true; }
    public boolean isFatalEnabled() { return true; }
    public boolean isInfoEnabled() { return true; }
    public boolean isTraceEnabled() { return true; }
    public boolean isWarnEnabled() { return true; }
}
