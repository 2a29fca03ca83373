/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui.editor.tags;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.editor.IEditorExtender;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;

/** An editor extender for existing elements of the tags it knows. */
public interface ITagEditorProvider extends IEditorExtender {

	/** True when this provider edits the editor's existing element. */
	boolean canEdit(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent event);
}
