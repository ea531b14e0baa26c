package amazon.cheetah.core;

import java.util.LinkedList;

/**
 * EventHandler interface used together with the EventBasedPropertyListParser.
 * Implement this interface if you need to build your own datastructure. See
 * ContextEventHandlerBaseImpl for a base implementation that ignores all
 * events.
 */
public interface ContextEventHandler {

    /**
     * Return true if this parser is finished
     * and hence this parser should be stopped
     * immediately
     */
    boolean isFinished();

    /**
     * Method called as soon as a String is assigned in a Map.
     *
     * @param string  The found String
     * @param context the current scope
     */
    void valueString(String string, LinkedList<String> context);

    /**
     * Method called as soon as a property is ended.
     *
     * @param context the current scope
     */
    void endProperty(LinkedList<String> context);

    /**
     * Method called as soon as a property is assigned.
     *
     * @param name    the key of the property
     * @param context the current scope
     */
    void startProperty(String name, LinkedList<String> context);

    /**
     * Method called as soon as a list is ended.
     *
     * @param context the current scope
     */
    void endValueList(LinkedList<String> context);

    /**
     * Method called as soon as a map is ended.
     *
     * @param context the current scope
     */
    void endValueMap(LinkedList<String> context);

    /**
     * Method called as soon as a list is opened.
     *
     * @param context the current scope
     */
    void startValueList(LinkedList<String> context);

    /**
     * Method called as soon as a map is opened.
     *
     * @param context the current scope
     */
    void startValueMap(LinkedList<String> context);


}
