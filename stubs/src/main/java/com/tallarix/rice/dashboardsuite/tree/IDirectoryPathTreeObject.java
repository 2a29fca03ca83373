/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.tree;

/** A tree object that lives in a folder on disk. */
public interface IDirectoryPathTreeObject {
	String getDirectoryPath();
}
