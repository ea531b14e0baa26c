/*
 * Adapts commons-logging calls onto the log method of one Ant Task, turning each level into an Ant
 * message priority: debug to MSG_DEBUG, trace to MSG_VERBOSE, info to MSG_INFO, warn to MSG_WARN,
 * and both error and fatal to MSG_ERR. Every level check returns true, so callers that guard on
 * them always build their message. Each two-argument form writes the message and then the
 * throwable as a second line at the same priority.
 */
package amazon.ht2.mini.util;

import org.apache.commons.logging.Log;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

/**
 * An implementation of {@link org.apache.commons.logging.Log} that forwards to Ant task's logging mechanism.
 */
final class AntTaskLog implements Log {

    /**
     * Receives every message; it is set once, in the constructor.
     */
    private final Task task;

    /**
     * Creates task based Apache commons Log
     *
     * @param task Ant task
     */
    public AntTaskLog(Task task) {
        this.task = task;
    }

    /** {@inheritDoc} */
    public void debug(Object object) {
        // The message goes through toString, so a null object throws NullPointerException here
        // instead of being logged.
        task.log(object.toString(), Project.MSG_DEBUG);
    }

    /** {@inheritDoc} */
    public void debug(Object object, Throwable throwable) {
        task.log(object.toString(), Project.MSG_DEBUG);
        // Only the throwable's toString is written, meaning its class and message, not its stack
        // trace.
        task.log(throwable.toString(), Project.MSG_DEBUG);
    }

    /** {@inheritDoc} */
    public void error(Object object) {
        task.log(object.toString(), Project.MSG_ERR);
    }

    /** {@inheritDoc} */
    public void error(Object object, Throwable throwable) {
        task.log(object.toString(), Project.MSG_ERR);
        task.log(throwable.toString(), Project.MSG_ERR);
    }

    /** {@inheritDoc} */
    public void fatal(Object object) {
        // Ant has no priority above MSG_ERR, so fatal messages look the same as errors.
        task.log(object.toString(), Project.MSG_ERR);
    }

    /** {@inheritDoc} */
    public void fatal(Object object, Throwable throwable) {
        task.log(object.toString(), Project.MSG_ERR);
        task.log(throwable.toString(), Project.MSG_ERR);
    }

    /** {@inheritDoc} */
    public void info(Object object) {
        task.log(object.toString(), Project.MSG_INFO);
    }

    /** {@inheritDoc} */
    public void info(Object object, Throwable throwable) {
        task.log(object.toString(), Project.MSG_INFO);
        task.log(throwable.toString(), Project.MSG_INFO);
    }

    /** {@inheritDoc} */
    public boolean isDebugEnabled() {
        return true;
    }

    /** {@inheritDoc} */
    public boolean isErrorEnabled() {
        return true;
    }

    /** {@inheritDoc} */
    public boolean isFatalEnabled() {
        return true;
    }

    /** {@inheritDoc} */
    public boolean isInfoEnabled() {
        return true;
    }

    /** {@inheritDoc} */
    public boolean isTraceEnabled() {
        return true;
    }

    /** {@inheritDoc} */
    public boolean isWarnEnabled() {
        return true;
    }

    /** {@inheritDoc} */
    public void trace(Object object) {
        // Trace goes to MSG_VERBOSE because Ant has no separate trace priority.
        task.log(object.toString(), Project.MSG_VERBOSE);
    }

    /** {@inheritDoc} */
    public void trace(Object object, Throwable throwable) {
        task.log(object.toString(), Project.MSG_VERBOSE);
        task.log(throwable.toString(), Project.MSG_VERBOSE);
    }

    /** {@inheritDoc} */
    public void warn(Object object) {
        task.log(object.toString(), Project.MSG_WARN);
    }

    /** {@inheritDoc} */
    public void warn(Object object, Throwable throwable) {
        task.log(object.toString(), Project.MSG_WARN);
        task.log(throwable.toString(), Project.MSG_WARN);
    }
}
