/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.tree;

/** OSGi service giving the roots of the program's tree. */
public interface ITreeRootService {
	TreeObject[] getCurrentRoots();
}
