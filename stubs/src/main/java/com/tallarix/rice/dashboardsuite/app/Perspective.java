/* Stand-in for the maker's host program (see README, "Stand-ins"): plain, with only what the plug-in needs to run. */
package com.tallarix.rice.dashboardsuite.app;

import com.tallarix.rice.dashboardsuite.system.WindowManager;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/** The program's one perspective: the navigation bar left of the editor area. */
public class Perspective implements IPerspectiveFactory {
	public static final String ID = "com.tallarix.rice.dashboardsuite.perspective";

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setEditorAreaVisible(true);
		layout.addView(WindowManager.NAVIGATION_BAR_VIEW_ID, IPageLayout.LEFT, 0.22f, layout.getEditorArea());
		layout.addShowViewShortcut(WindowManager.NAVIGATION_BAR_VIEW_ID);
	}
}
