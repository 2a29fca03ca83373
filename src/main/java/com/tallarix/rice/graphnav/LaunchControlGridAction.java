/*
 * Workbench action, usable directly or as an object contribution delegate, that opens the
 * DashBoard ControlGrid editor. The editor opens on an empty input that carries the title and the
 * bundle's helicopter icon.
 */
package com.tallarix.rice.graphnav;

import com.tallarix.rice.dashboardsuite.editor.EmptyEditorInput;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public class LaunchControlGridAction extends Action implements
		IObjectActionDelegate {

	public LaunchControlGridAction() {
		super();
		
		setImageDescriptor(AbstractUIPlugin.imageDescriptorFromPlugin(
				GNActivator.PLUGIN_ID, "icons/helicopter_16.png"));
		setText("Control Grid");
		setToolTipText("Launch DashBoard ControlGrid Editor");
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// The delegate entry point ignores its action argument and shares the no-argument run.
		run();
	}

	public void run(){
		try {
			// MATCH_ID | MATCH_INPUT makes the page reuse the open Control Grid editor (same editor id
			// and an equal empty input), not any open panel editor; the true flag activates it.
			PlatformUI
					.getWorkbench()
					.getActiveWorkbenchWindow()
					.getActivePage()
					.openEditor(
							new EmptyEditorInput(
									"DashBoard ControlGrid",
									GNActivator.getDefault().getBundle().getEntry("icons/helicopter_16.png"),
									true),
									"com.tallarix.rice.graphnav.OpenRoadEditorUI",
									true,
									IWorkbenchPage.MATCH_ID | IWorkbenchPage.MATCH_INPUT);
		} catch (PartInitException e) {
			// A failed editor open is printed and shown to the user.
			e.printStackTrace();
			MessageDialog.openError(null, "DashBoard ControlGrid", e.getMessage());
		}		
	}
	
	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

}
