/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.tree;

import java.io.File;

/** A tree object backed by a file (null when it has none). */
public interface IFileTreeObject {
	File getFile();
}
