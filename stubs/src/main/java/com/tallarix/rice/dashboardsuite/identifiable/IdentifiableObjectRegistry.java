/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.identifiable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps the registered identifiable objects and finds them by identifier. */
public class IdentifiableObjectRegistry {
	private final CopyOnWriteArrayList<IIdentifiableObject> objects = new CopyOnWriteArrayList<IIdentifiableObject>();
	private final List<IIdentifiableObjectRegistryListener> listeners = new CopyOnWriteArrayList<IIdentifiableObjectRegistryListener>();

	/** True when id is the object's primary identifier or one of its secondary identifiers. */
	public static boolean matchesIdentifier(String id, IIdentifiableObject object) {
		if (id == null || object == null)
			return false;
		if (id.equals(object.getPrimaryIdentifier()))
			return true;
		String[] secondary = object.getSecondaryIdentifiers();
		if (secondary != null)
			for (String s : secondary)
				if (id.equals(s))
					return true;
		return false;
	}

	/** The object registered under id: a primary identifier match first, else a secondary one; null if none. */
	public IIdentifiableObject findIdentifiableObject(String id) {
		if (id == null)
			return null;
		for (IIdentifiableObject o : objects)
			if (id.equals(o.getPrimaryIdentifier()))
				return o;
		for (IIdentifiableObject o : objects)
			if (matchesIdentifier(id, o))
				return o;
		return null;
	}

	public IIdentifiableObject[] getAll() {
		return objects.toArray(new IIdentifiableObject[0]);
	}

	/** Adds object (once) and tells the listeners. */
	public void register(IIdentifiableObject object) {
		if (object == null || !objects.addIfAbsent(object))
			return;
		for (IIdentifiableObjectRegistryListener l : listeners)
			l.identifiableObjectAdded(object);
	}

	/** Removes object and tells the listeners it closed; false when it was not registered. */
	public boolean unregister(IIdentifiableObject object) {
		if (!objects.remove(object))
			return false;
		IdentifiableObjectEvent e = new IdentifiableObjectEvent(object, object.getPrimaryIdentifier());
		for (IIdentifiableObjectRegistryListener l : listeners)
			l.identifiableObjectClosed(e);
		return true;
	}

	public void addIdentifiableObjectRegistryListener(IIdentifiableObjectRegistryListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeIdentifiableObjectRegistryListener(IIdentifiableObjectRegistryListener listener) {
		listeners.remove(listener);
	}
}
