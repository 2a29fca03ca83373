/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.editor;

/** An editor that tells listeners when its contents are rebuilt and when it closes. */
public interface IEditorRebuild {
	void addEditorRebuildListener(IEditorRebuildListener l);

	void removeEditorRebuildListener(IEditorRebuildListener l);
}
