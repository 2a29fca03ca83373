/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.common.connection.ConnectionSettings;

/** A tree object made from connection settings. */
public interface IConnectableTreeObject {
	ConnectionSettings getConnectionSettings();
}
