/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Data kept beside the elements of one document (by element and name), without touching the XML. */
public class NodeDataTracker {
	private static final Map<Document, NodeDataTracker> trackers = new WeakHashMap<Document, NodeDataTracker>();

	private final Map<Element, Map<String, Object>> data = new WeakHashMap<Element, Map<String, Object>>();

	/** The tracker of the element's document (one per document). */
	public static synchronized NodeDataTracker getNodeDataTracker(Element element) {
		Document doc = element.getOwnerDocument();
		NodeDataTracker tracker = trackers.get(doc);
		if (tracker == null) {
			tracker = new NodeDataTracker();
			trackers.put(doc, tracker);
		}
		return tracker;
	}

	/** A null value removes the entry. */
	public synchronized void setUserData(Element element, String name, Object value) {
		Map<String, Object> values = data.get(element);
		if (value == null) {
			if (values != null)
				values.remove(name);
			return;
		}
		if (values == null) {
			values = new HashMap<String, Object>();
			data.put(element, values);
		}
		values.put(name, value);
	}

	public synchronized Object getUserData(Element element, String name) {
		Map<String, Object> values = data.get(element);
		return values == null ? null : values.get(name);
	}
}
