/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.editor;

/** Marker for objects whose editor can be embedded in a panel (see the Swing and SWT variants). */
public interface IEmbeddedEditorProvider {
}
