/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui.gridpanelfilemanager;

import java.io.File;

/** Told by a panel in recovery mode: saving means "save the backup as" a file the user chooses. */
public interface IRecoveryModeListener {
	/** The panel was asked to save over its file while showing this backup. */
	void openSaveAsDialog(File backupFile);

	/** The backup was saved as another file. */
	void notifySaveAsComplete();

	/** The panel is done with the save-as; open the new file if the user asked for it. */
	void openEditorAfterSaveAs();
}
