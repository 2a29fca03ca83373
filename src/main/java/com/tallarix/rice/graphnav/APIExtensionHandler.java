/*
 * Opens a file path in the API editor. An editor already open on the same file is brought to the
 * front; otherwise a new one opens in the active workbench window with an icon chosen by
 * extension. Returns true only when an editor was activated or opened.
 */
package com.tallarix.rice.graphnav;

import com.tallarix.rice.dashboardsuite.editor.FileEditorInput;
import com.tallarix.rice.dashboardsuite.util.IFileExtensionHandler;

import java.io.File;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class APIExtensionHandler implements IFileExtensionHandler {

	public APIExtensionHandler(){
	}

	public boolean openFile(String filePath) throws CoreException {
		if(filePath == null){
			return false;
		}
		File file = new File(filePath);
		if(file.isDirectory() || !file.exists()){
			return false;
		}
		// If the existing editor has no window, the code falls through and opens another editor.
		APIEditorUI ui = APIEditorUI.getEditor(file);
		if(ui != null){
			IWorkbenchWindow window = ui.getSite().getWorkbenchWindow();
			if(window != null){
				window.getActivePage().activate(ui);
				return true;
			}
		}
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(window == null){
			return false;
		}
		// Icon paths are resolved inside the plugin bundle; a ".widgetdescriptor" name, in any
		// case, gets the other icon.
		String iconPath = "icons/document_16.png";
		if(file.getName().toLowerCase().endsWith(".widgetdescriptor")){
			iconPath = "icons/lego_piece_16.png";
		}
		
		IEditorInput input = new FileEditorInput(GNActivator.getDefault().getBundle().getResource(iconPath), file.getAbsolutePath());
		if(window.getActivePage().openEditor(input, APIEditorUI.EDITOR_ID, true) != null){
			return true;
		}
		return false;
	}

}
