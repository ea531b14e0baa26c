/*
 * Builds nested Maps, Lists and Strings from parser events by keeping a stack of containers that
 * are still being filled. The bottom of the stack is a root HashMap. Each start event pushes a new
 * container, each end event pops it into the container beneath, and string values go straight into
 * the top container. Map entries take their key from the last element of the context list, so the
 * parser must still hold the entry's key when a value or end event arrives.
 */
package amazon.cheetah.core;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class EventBasedMapBuilder extends ContextEventHandlerBaseImpl {
    private final Stack<Object> unclosedScopes;

    public EventBasedMapBuilder() {
        unclosedScopes = new Stack<Object>();
        unclosedScopes.add(new HashMap<String, Object>());
    }

    public Map<String, Object> getMap() {
        // Only the root map is left once every opened map and list has been closed.
        if (unclosedScopes.size() == 1) {
            return (Map<String, Object>)unclosedScopes.peek();
        }
        throw new IllegalStateException("The document must be fully parsed before calling getMap()");
    }

    @Override
    public void endValueMap(LinkedList<String> context) {
        // The closed map is popped first, so it lands in the container that encloses it.
        addToCurrentScope(context, unclosedScopes.pop());
    }

    @Override
    public void endValueList(LinkedList<String> context) {
        addToCurrentScope(context, unclosedScopes.pop());
    }

    @Override
    public void startValueMap(LinkedList<String> context) {
        unclosedScopes.push(new HashMap<String, Object>());
    }

    @Override
    public void startValueList(LinkedList<String> context) {
        unclosedScopes.push(new LinkedList<Object>());
    }

    @Override
    public void valueString(String value, LinkedList<String> context) {
        addToCurrentScope(context, value);
    }

    private void addToCurrentScope(LinkedList<String> context, Object value) {
        String key = context.getLast();

        Object o = unclosedScopes.peek();

        if (o instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) o;
            // put returns the replaced value, so a repeated key keeps the later value and prints a
            // warning naming the enclosing keys.
            if (m.put(key, value) != null) {
                System.err.println("WARNING: Duplicate key \"" + key + "\" in scope " + context.subList(0, context.size() - 1).toString());
            }
        } else if (o instanceof List) {
            @SuppressWarnings("unchecked")
            List<Object> l = (List<Object>) o;
            l.add(value);
        } else {
            throw new RuntimeException("Unexpected type " + o.getClass() + " encountered while parsing");
        }
    }
}
