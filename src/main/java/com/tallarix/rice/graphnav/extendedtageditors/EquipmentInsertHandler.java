/*
 * An IInsertHandler whose every method returns null or false: it has no name, description,
 * category or icon, it refuses every target, and it creates no tag and no editor attributes.
 */
package com.tallarix.rice.graphnav.extendedtageditors;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.IInsertHandler;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.ToolbarCategories;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;

import javax.swing.Icon;

import org.w3c.dom.Element;

public class EquipmentInsertHandler implements IInsertHandler { 
	public String getName() { return null; }

	public String getTypeDescription() { return null; }

	public ToolbarCategories.Category getCategory() { return null; }

	public Icon getIcon() { return null; }

	/**
	 * Returning false here means no target accepts this handler.
	 */
	public boolean canInsert(ISelectionAcceptor target) { return false; }

	public Element createBaseTag(ISelectionAcceptor target) { return null; }

	public boolean addAttributesToEditor(IOGLMLEditor editor, ISelectionAcceptor target,
			ISelectionDropEvent event) { return false; }
}
