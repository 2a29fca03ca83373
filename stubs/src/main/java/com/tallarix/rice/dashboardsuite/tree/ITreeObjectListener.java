/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.tree;

/** Told when a tree object closes. */
public interface ITreeObjectListener {
	void treeObjectClosed(TreeObject object);
}
