/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui.editor;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;

/** Adds fields and fixers to an attribute editor. */
public interface IEditorExtender {

	/** Returns false when nothing was added. */
	boolean addAttributesToEditor(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent event);
}
