/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.editor;

import org.eclipse.ui.IEditorInput;

/** An object that can be opened in a workbench editor. */
public interface IEditableObject {
	boolean isEditorEnabled();

	IEditorInput getEditorInput();

	String getEditorID();
}
