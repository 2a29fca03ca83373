/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui;

import javax.swing.Icon;

import org.w3c.dom.Element;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;

/** One button of the edit-mode toolbar: inserts one kind of element. */
public interface IInsertHandler {

	String getName();

	String getTypeDescription();

	/** The toolbar group of the button, or null for the ungrouped buttons. */
	ToolbarCategories.Category getCategory();

	Icon getIcon();

	boolean canInsert(ISelectionAcceptor target);

	/** The new, still empty element, created in the target's document. */
	Element createBaseTag(ISelectionAcceptor target);

	/** Adds this element's attribute fields and fixers to the editor; false when it added none. */
	boolean addAttributesToEditor(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent event);
}
