/*
 * Renames a grid backup file through a save-as dialog by moving the backup onto the chosen .grid
 * file. openSaveAsDialog posts one task to the SWT display that runs the inherited dialog, in
 * which the doSaveAs override records the target and the open-after-saving choice.
 * checkForOpenEditor then moves the file, reloading an open recovery editor when needed, and a
 * successful result is reported to the listener. openEditorAfterSaveAs is a separate, later call
 * that reads the same saved state to open the new file.
 */
package com.tallarix.rice.graphnav;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.graphnav.ui.gridpanelfilemanager.GridPanelFileHandler;
import com.tallarix.common.graphnav.ui.gridpanelfilemanager.IGridPanelRecoveryHandler;
import com.tallarix.common.graphnav.ui.gridpanelfilemanager.IRecoveryModeListener;
import com.tallarix.common.util.FileUtils;
import com.tallarix.rice.dashboardsuite.util.AbstractSaveAsHelper;
import com.tallarix.rice.dashboardsuite.util.FileExtensionHandlerRegistry;
import com.tallarix.rice.dashboardsuite.util.IFileExtensionHandler;
import com.tallarix.swingbean.chooser.IFileChooserParameter;
import com.tallarix.swingbean.chooser.SimpleFileChooserParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link AbstractSaveAsHelper} concrete implementation for making sure that CustomPanels can be renamed correctly.
 */
public class RecoveryModeSaveAsHelper extends AbstractSaveAsHelper {

	/**
	 * The underlying backup file.
	 */
	private File backupFile;
	
	/**
	 * The backup file's display name.
	 */
	private String displayName;
	
	/**
	 * The underlying {@link IRecoveryModeListener}.
	 */
	private IRecoveryModeListener listener;
	
	/**
	 * The new file that the backup file is being renamed as.
	 */
	private File newFile;
	
	/**
	 * Indicates whether to open the renamed file after saving.
	 */
	private boolean openAfterSaving;
	
	/**
	 * Indicates whether the renaming was successful.
	 */
	private boolean saveSuccess;
	
	/**
	 * The {@link Logger}.
	 */
	private static Logger logger = LoggerFactory.getLogger(RecoveryModeSaveAsHelper.class);
	
	/**
	 * Constructs a new instance of this class.
	 * 
	 * @param backupFile The underlying backup file.
	 * @param listener The {@link IRecoveryModeListener}.
	 */
	public RecoveryModeSaveAsHelper(File backupFile, IRecoveryModeListener listener) {
		this.backupFile = backupFile;
		this.listener = listener;
		this.newFile = null;
		this.openAfterSaving = false;
		this.saveSuccess = false;
		
		// displayName stays null when the backup file is null.
		if (backupFile != null) {
			this.displayName = backupFile.getName();
		}
	}
	
	/**
	 * Opens up a save as dialog to save the backup file under a new name.
	 */
	public void openSaveAsDialog() {
		// Work is posted only when the caller is not on the SWT UI thread; when called on that
		// thread, nothing happens.
		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					IProgressMonitor monitor = new NullProgressMonitor();
					monitor.beginTask("Saving file", 100);
					RecoveryModeSaveAsHelper.this.doSaveAs();
					// Dialog, file move and notification run in this order within one task, so
					// saveSuccess is final before the listener hears of it.
					RecoveryModeSaveAsHelper.this.saveSuccess = RecoveryModeSaveAsHelper.this.checkForOpenEditor();
					RecoveryModeSaveAsHelper.this.notifySaveAsComplete();
					monitor.worked(100);
					monitor.done();
				}
			});
		}
	}
	
	@Override
	public void doSaveAs(File fileToSave, Map<String,Object> settings, IProgressMonitor monitor) {
		
		// A null target leaves newFile null, so checkForOpenEditor later returns false and nothing
		// is moved.
		if (fileToSave == null) {
			return;
		}
		
		String fileExtension = this.getCurrentExt();
		
		// The check lowercases the name, so "Show.GRID" is kept as it is, while "show" becomes
		// "show.grid" in the same folder.
		if (!fileToSave.getName().toLowerCase().endsWith(fileExtension)) {
			fileToSave = new File(fileToSave.getParentFile(), fileToSave.getName() + fileExtension);
		}
		
		this.newFile = fileToSave;
		// Only a Boolean TRUE under the open-after-saving key enables opening; a missing map or
		// key leaves it false.
		this.openAfterSaving = settings != null && Boolean.TRUE.equals(settings.get("filenav.openaftersaving"));
	
	}
	
	/**
	 * Checks that there is an active editor related to the new file being renamed.
	 * <p>
	 * If the new file has an active editor, use its associated {@link GridPanel} to ensure that if the editor is
	 * in a recovery mode that the {@link IGridPanelRecoveryHandler} has the correct backing {@link File} and reloads
	 * the grid file.
	 * <p>
	 * If the new file does not have an active editor, save the backup file as the new file.
	 */
	private boolean checkForOpenEditor() {
		// check if new file has currently open editor
		// need to reload GridPanelRecoveryHandler if backup file corresponds to same grid as the open grid file
		if (this.newFile == null) {
			return false;
		}
		
		// With no editor open on the target, the backup is simply moved. With an editor open, its
		// grid's recovery handler decides whether the move may happen and reloads after it.
		CustomPanelEditorUI openEditor = CustomPanelEditorUI.getEditor(this.newFile);
		if (openEditor == null) {
			// does not have an open editor, save backup to new file
			return this.saveBackupAsNewFile();
		}
		
		GridPanel existingGrid = openEditor.getGrid();
		if (existingGrid == null) {
			return false;
		}
		
		IGridPanelRecoveryHandler recoveryHandler = existingGrid.getRecoveryHandler();
		if (recoveryHandler == null) {	// not possible to be in recovery tab if there is no handler
			return false;
		}
		
		if (recoveryHandler.isRecoveryMode()) {
			// A false result from checkBackingGridFile shows the error dialog and returns before
			// any file is moved.
			if (!recoveryHandler.checkBackingGridFile(this.backupFile)) {
				// fail save as operation if editor refers to backup file
				this.showErrorDialog(this.newFile.getName());
				return false;
			}
		}
		// have full Grid as active editor - can save backup to new file and then reload recovery data in new editor
		if (this.saveBackupAsNewFile()) {
			// The reload runs only after a successful move, and its result becomes the overall
			// outcome stored in saveSuccess.
			return recoveryHandler.reloadGridFile();
		} else {
			return false;
		}
	}
	
	/**
	 * Moves the {@link #backupFile} to the {@link #newFile}.
	 * <p>
	 * Deletes the corresponding backup file for the new file if it exists.
	 * 
	 * @return Whether the backup has been successfully saved as the new file.
	 */
	private boolean saveBackupAsNewFile() {
		try {
			if (this.backupFile == null || this.newFile == null) {
				return false;
			}
			// REPLACE_EXISTING overwrites an existing target, and afterwards the backup no longer
			// exists at its old path.
			Files.move(this.backupFile.toPath(), this.newFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
			
			// Delete any existing backup file for newFile.
			File obsoleteNewFileBackup = new File(GridPanelFileHandler.getBackupFilePathname(this.newFile));
			// An IOException from this delete, even after a completed move, still makes the method
			// return false.
			Files.deleteIfExists(obsoleteNewFileBackup.toPath());
			
			return true;
		} catch (IOException e) {
			logger.error("Unable to save backup file to location.", e);
			return false;
		}
	}
	
	/**
	 * Notifies the related {@link IRecoveryModeListener} that the renaming has completed.
	 */
	private void notifySaveAsComplete() {
		// The listener is told only on success; a failed or refused save produces no notification.
		if (this.saveSuccess && this.listener != null) {
			this.listener.notifySaveAsComplete();
		}
	}
	
	/**
	 * Opens the backup file as the {@link #newFile}.
	 */
	public void openEditorAfterSaveAs() {
		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					// Opens only when the user asked for it, the save succeeded and a target
					// exists, all of which the earlier save-as task recorded.
					if (!RecoveryModeSaveAsHelper.this.openAfterSaving || !RecoveryModeSaveAsHelper.this.saveSuccess ||
							RecoveryModeSaveAsHelper.this.newFile == null) {
						return;
					}
					
					// The comparison ignores case, so the file opens only when its extension
					// matches that of .grid as FileUtils.getExtension reports them.
					String fileExt = FileUtils.getExtension(RecoveryModeSaveAsHelper.this.newFile);
					if (fileExt == null || 
							!fileExt.equalsIgnoreCase(FileUtils.getExtension(RecoveryModeSaveAsHelper.this.getCurrentExt()))) {
						return;
					}
					
					try {
						// The handler registered for the extension opens the file; if none is
						// registered, nothing opens.
						IFileExtensionHandler handler = FileExtensionHandlerRegistry.getDefault().getListener(fileExt);
						if (handler == null) {
							return;
						}
						handler.openFile(RecoveryModeSaveAsHelper.this.newFile.getPath());
					} catch (CoreException e) {
						logger.error("Unable to open editor.", e);
					}
				}
			});
		}
	}
	
	/**
	 * Displays an error dialog to alert the user that an invalid operation has occurred.
	 * <p>
	 * If not done on the event dispatch thread, it will run on the event dispatch thread.
	 * 
	 * @param fileName The new file's name.
	 */
	private void showErrorDialog(final String fileName) {
		// Off the Swing event thread, the method re-posts itself there and returns, so the dialog
		// is always shown from the event thread.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					RecoveryModeSaveAsHelper.this.showErrorDialog(fileName);
				}
			});
			return;
		}
		
		String message = String.format("The save operation was cancelled as %s is in recovery mode, and cannot be overwritten.", fileName);
		JOptionPane.showMessageDialog(null, message, "Save Operation Prohibited", JOptionPane.ERROR_MESSAGE);
	}
	
	public boolean getSaveSuccess() {
		return this.saveSuccess;
	}

	@Override
	protected File getCurrentFile() {
		return this.backupFile;
	}

	@Override
	protected String getDisplayName() {
		return this.displayName;
	}

	@Override
	protected String getCurrentExt() {
		// Single source of the .grid extension, used by doSaveAs for appending and by
		// openEditorAfterSaveAs for matching.
		return ".grid";
	}

	@Override
	protected String[] getFileTypeNames() {
		return new String[]{"CustomPanel File (*.grid)"};
	}

	@Override
	protected String[] getFileTypeExts() {
		return new String[]{".grid"};
	}

	@Override
	protected IFileChooserParameter[] getParams() {
		// Two dialog options are offered; the second one's key is the one doSaveAs reads, and it
		// defaults to true.
		return new IFileChooserParameter[]{
			new SimpleFileChooserParameter("filenav.add", "Add to File Navigator",
					Boolean.class, Boolean.FALSE, true, null, true),
			new SimpleFileChooserParameter("filenav.openaftersaving", "Open after saving",
					Boolean.class, Boolean.TRUE, true, null, true)
		};
	}

}
