/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.common.connection.ConnectionSettings;

/** Makes the tree object for a product's connection settings (null when it does not handle them). */
public interface ICSTreeObjectFactory {
	TreeObject getTreeObject(ConnectionSettings settings);
}
