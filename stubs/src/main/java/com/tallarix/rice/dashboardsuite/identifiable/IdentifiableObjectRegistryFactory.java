/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.identifiable;

/** Gives the program-wide {@link IdentifiableObjectRegistry}. */
public final class IdentifiableObjectRegistryFactory {
	private static final IdentifiableObjectRegistry registry = new IdentifiableObjectRegistry();

	private IdentifiableObjectRegistryFactory() {
	}

	public static IdentifiableObjectRegistry getIdentifiableObjectRegistry() {
		return registry;
	}
}
