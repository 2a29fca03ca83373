/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui.editor;

import java.util.ArrayList;
import java.util.List;

import com.tallarix.common.graphnav.ui.IInsertHandler;

/** The insert handlers the edit-mode toolbar offers buttons for. */
public class StandardInsertHandlerRegistry {
	private static final StandardInsertHandlerRegistry defaultRegistry = new StandardInsertHandlerRegistry();

	private final List<IInsertHandler> handlers = new ArrayList<IInsertHandler>();

	public static StandardInsertHandlerRegistry getDefault() {
		return defaultRegistry;
	}

	public synchronized void addInsertHandler(IInsertHandler handler) {
		if (handler != null && !handlers.contains(handler))
			handlers.add(handler);
	}

	public synchronized void removeInsertHandler(IInsertHandler handler) {
		handlers.remove(handler);
	}

	/** The handlers in the order they were added (a copy). */
	public synchronized List<IInsertHandler> getInsertHandlers() {
		return new ArrayList<IInsertHandler>(handlers);
	}
}
