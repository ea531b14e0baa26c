/*
 * Forwards each context event to a fixed list of handlers, so several handlers can observe one
 * event stream. Every start, end and value callback passes the same arguments to each handler in
 * list order. The handler list is copied when the object is built, so later changes to the
 * caller's list do not reach this object.
 */
package amazon.cheetah.ext.multi;

import amazon.cheetah.core.ContextEventHandler;
import amazon.cheetah.core.ContextEventHandlerBaseImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class MultiWayContextEventHandler extends ContextEventHandlerBaseImpl {

	private MultiWayContextEventHandler(List<ContextEventHandler> handlers) {
		// Copying and then wrapping means neither the caller nor this class can change the handler
		// set after construction; a null list throws NullPointerException here.
		this.handlers = Collections.unmodifiableList(new ArrayList<ContextEventHandler>(handlers));
	}
	
	public static MultiWayContextEventHandler getInstance(
			List<ContextEventHandler> handlers) {
		return new MultiWayContextEventHandler(handlers);
	}

	public void endProperty(LinkedList<String> context) {
		// Handlers receive the event in list order, and an exception from one stops the remaining
		// handlers from getting it.
		for (ContextEventHandler handler : handlers)
			handler.endProperty(context);
	}

	public void endValueList(LinkedList<String> context) {
		for (ContextEventHandler handler : handlers)
			handler.endValueList(context);
	}

	public void endValueMap(LinkedList<String> context) {
		for (ContextEventHandler handler : handlers)
			handler.endValueMap(context);
	}

	/**
	 * Reports unfinished whatever the wrapped handlers report, so the combined handler never
	 * signals completion by itself.
	 */
	public boolean isFinished() {
		return false;
	}

	public void startProperty(String property, LinkedList<String> context) {
		for (ContextEventHandler handler : handlers)
			handler.startProperty(property, context);
	}

	public void startValueList(LinkedList<String> context) {
		for (ContextEventHandler handler : handlers)
			handler.startValueList(context);
	}

	public void startValueMap(LinkedList<String> context) {
		for (ContextEventHandler handler : handlers)
			handler.startValueMap(context);
	}

	public void valueString(String value, LinkedList<String> context) {
		for (ContextEventHandler handler : handlers)
			handler.valueString(value, context);
	}

	private final List<ContextEventHandler> handlers;

}
