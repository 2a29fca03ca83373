/* Stand-in for the maker's host program (see README, "Stand-ins"): plain, with only what the plug-in needs to run. */
package com.tallarix.rice.dashboardsuite.app;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

/** Full-screen command: switches the active window's full-screen mode on or off. */
public class FullScreenHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) {
		Shell shell = window(event).getShell();
		shell.setFullScreen(!shell.getFullScreen());
		return null;
	}

	/** The event's active window, else the workbench's first one. */
	static IWorkbenchWindow window(ExecutionEvent event) {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		return window != null ? window : PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}
}
