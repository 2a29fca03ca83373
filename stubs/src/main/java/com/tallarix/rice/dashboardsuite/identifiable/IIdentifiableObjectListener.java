/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.identifiable;

/** Listens on one identifiable object; told when it is closed (unregistered). */
public interface IIdentifiableObjectListener {
	void identifiableObjectClosed(IdentifiableObjectEvent e);
}
