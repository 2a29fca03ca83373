/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui.gridpanelfilemanager;

import java.io.File;

/** A panel's recovery state: whether it shows the backup of its file instead of the file. */
public interface IGridPanelRecoveryHandler {
	boolean isRecoveryMode();

	/** Whether this file is the backup the panel shows (the file backing it in recovery mode). */
	boolean checkBackingGridFile(File file);

	/** Leaves recovery mode and shows the panel's file again; false if it cannot be read. */
	boolean reloadGridFile();
}
