package amazon.cheetah.core;

import java.util.LinkedList;

/**
 * Base implementation for the EventHandler with no-ops for all events.
 */
public class ContextEventHandlerBaseImpl implements ContextEventHandler {

    /**
     * Always false, so the parser reads to the end of input and runs its final well-formedness
     * check. A handler returning true stops the parser before the next token is processed and
     * skips that check.
     */
    public boolean isFinished() {
        return false;
    }

    /**
     * Method called as soon as a String is assigned in a Map.
     *
     * @param string  The found String
     * @param context the current scope
     */
    public void valueString(String string, LinkedList<String> context) {
    }

    /**
     * Method called as soon as a property is ended.
     *
     * @param context the current scope
     */
    public void endProperty(LinkedList<String> context) {
    }

    /**
     * Method called as soon as a property is assigned.
     *
     * @param key     the key of the property
     * @param context the current scope
     */
    public void startProperty(String key, LinkedList<String> context) {
    }

    /**
     * Method called as soon as a list is ended.
     *
     * @param context the current scope
     */
    public void endValueList(LinkedList<String> context) {
    }

    /**
     * Method called as soon as a map is ended.
     *
     * @param context the current scope
     */
    public void endValueMap(LinkedList<String> context) {
    }

    /**
     * Method called as soon as a list is opened.
     *
     * @param context the current scope
     */
    public void startValueList(LinkedList<String> context) {
    }

    /**
     * Method called as soon as a map is opened.
     *
     * @param context the current scope
     */
    public void startValueMap(LinkedList<String> context) {
    }
}
