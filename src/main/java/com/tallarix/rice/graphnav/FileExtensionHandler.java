/*
 * Opens a path in the custom panel editor: null, missing or directory paths return false, an
 * editor already open on the file is activated instead, and otherwise a new file input with a
 * bundled icon opens in the active window.
 */
package com.tallarix.rice.graphnav;

import com.tallarix.rice.dashboardsuite.editor.FileEditorInput;
import com.tallarix.rice.dashboardsuite.util.IFileExtensionHandler;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class FileExtensionHandler implements IFileExtensionHandler {

	@Override
	public boolean openFile(String filePath) throws CoreException {
		if (filePath == null)
			return false;
		File file = new File(filePath);
		if (file.isDirectory() || !file.exists())
			return false;

		// Check if the editor is already opened
		CustomPanelEditorUI ui = CustomPanelEditorUI.getEditor(file);
		if (ui != null) {
			IWorkbenchWindow window = ui.getSite().getWorkbenchWindow();
			if (window != null) {
				window.getActivePage().activate(ui);
				return true;
			}
		}

		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (window == null)
			return false;

		// Returns true only when the page actually opened an editor part.
		if (window
				.getActivePage()
				.openEditor(
						new FileEditorInput(GNActivator.getDefault()
								.getBundle().getResource("icons/objects_16.png"),
								file.getAbsolutePath()), CustomPanelEditorUI.EDITOR_ID,
						true) != null) {
			return true;
		}
		return false;
	}
}
