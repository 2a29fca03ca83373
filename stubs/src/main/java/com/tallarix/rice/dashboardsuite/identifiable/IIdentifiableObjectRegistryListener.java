/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.identifiable;

/** Listens on the {@link IdentifiableObjectRegistry}. */
public interface IIdentifiableObjectRegistryListener {
	void identifiableObjectAdded(IIdentifiableObject object);

	void identifiableObjectClosed(IdentifiableObjectEvent e);

	void identifiersChanged(IdentifiableObjectEvent e);
}
