/*
 * Bridges recovery-mode save-as requests from a grid panel to a RecoveryModeSaveAsHelper and
 * passes completion back to that panel. openSaveAsDialog creates a fresh helper for each backup
 * file, and openEditorAfterSaveAs uses that helper once and then drops it.
 */
package com.tallarix.rice.graphnav;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.graphnav.ui.gridpanelfilemanager.IRecoveryModeListener;

import java.io.File;

/**
 * This class implements {@link IRecoveryModeListener} and will send notifications to the
 * underlying {@link GridPanel}.
 * <p>
 */
public class RecoveryModeListener implements IRecoveryModeListener {

	/**
	 * The SaveAsHelper utility used for completing renaming.
	 */
	private RecoveryModeSaveAsHelper recoveryModeSaveAsHelper;
	
	/**
	 * The underlying GridPanel.
	 */
	private GridPanel gridPanel;
	
	/**
	 * Creates a new instance of this class for the supplied {@code GridPanel}.
	 * 
	 * @param gridPanel The grid panel.
	 */
	public RecoveryModeListener(GridPanel gridPanel) {
		this.gridPanel = gridPanel;
	}
	
	/**
	 * A null backup file does nothing and leaves any earlier helper in place.
	 */
	public void openSaveAsDialog(File backupFile) {
		if (backupFile != null) {
			this.recoveryModeSaveAsHelper = new RecoveryModeSaveAsHelper(backupFile, this);
			this.recoveryModeSaveAsHelper.openSaveAsDialog();
		}
	}
	
	@Override
	public void notifySaveAsComplete() {
		if (this.gridPanel != null) {
			this.gridPanel.notifySaveAsComplete();
		}
	}
	
	/**
	 * Opens the {@link CustomPanelEditorUI} after saving (renaming) the backup file.
	 */
	public void openEditorAfterSaveAs() {
		if (this.recoveryModeSaveAsHelper != null) {
			this.recoveryModeSaveAsHelper.openEditorAfterSaveAs();
		}
		// Cleared even when no helper existed, so a repeated call does nothing until the next
		// save-as.
		this.recoveryModeSaveAsHelper = null;
	}
	
}
