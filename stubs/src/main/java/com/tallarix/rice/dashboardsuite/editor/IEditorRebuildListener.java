/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.editor;

import org.eclipse.ui.IEditorPart;

public interface IEditorRebuildListener {
	void editorRebuild(IEditorPart part);

	void editorClosed(IEditorPart part);
}
