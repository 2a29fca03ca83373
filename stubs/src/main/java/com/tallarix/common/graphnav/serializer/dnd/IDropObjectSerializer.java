/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.serializer.dnd;

import org.w3c.dom.Element;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;

/** Turns an object dropped onto a panel into a panel element. */
public interface IDropObjectSerializer {

	/** The element for the dropped object, created in the target's document; null if none. */
	Element serializeDroppedObject(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent event, Object droppedObject);

	/** The class of objects this serializer is for. */
	Class<?> getTargetClass();

	boolean canSerialize(Object obj);
}
