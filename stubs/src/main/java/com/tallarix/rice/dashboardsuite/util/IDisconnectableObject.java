/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.util;

public interface IDisconnectableObject {
	boolean isConnected();

	void connect();
}
