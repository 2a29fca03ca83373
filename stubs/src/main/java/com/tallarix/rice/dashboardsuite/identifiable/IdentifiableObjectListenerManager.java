/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.identifiable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Helper for an identifiable object: registers it in the program-wide registry, unregisters it,
 * and keeps its own listeners.
 */
public class IdentifiableObjectListenerManager {
	private final IIdentifiableObject object;
	private final List<IIdentifiableObjectListener> listeners = new CopyOnWriteArrayList<IIdentifiableObjectListener>();

	public IdentifiableObjectListenerManager(IIdentifiableObject object) {
		this.object = object;
	}

	/** Adds the object to the registry, which tells its listeners. */
	public void registerObject() {
		IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().register(object);
	}

	/** Removes the object from the registry and tells the registry's and this manager's listeners it closed. */
	public void unregisterObject() {
		if (!IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().unregister(object))
			return;
		IdentifiableObjectEvent e = new IdentifiableObjectEvent(object, object.getPrimaryIdentifier());
		for (IIdentifiableObjectListener l : listeners)
			l.identifiableObjectClosed(e);
	}

	public void addListener(IIdentifiableObjectListener listener) {
		if (listener != null && !listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(IIdentifiableObjectListener listener) {
		listeners.remove(listener);
	}
}
