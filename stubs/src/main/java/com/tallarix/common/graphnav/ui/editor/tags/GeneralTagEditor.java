/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui.editor.tags;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.w3c.dom.Element;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.editor.AbstractOGLMLEditor;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;
import com.tallarix.common.graphnav.ui.editor.IValidatingReplacementFixer;
import com.tallarix.common.graphnav.ui.editor.attributes.AttributeEditorFactory;
import com.tallarix.common.graphnav.ui.editor.attributes.IAttributeEditor;
import com.tallarix.common.oglml.IAttributeDescriptor;
import com.tallarix.common.oglml.SimpleAttributeDescriptor;
import com.tallarix.swingbean.dialog.SimpleDirtyStateBean;

/** The attributes every tag has: its "id", on a "General" tab. */
public class GeneralTagEditor {
	public static final String FIXER_ID = GeneralTagEditor.class.getName();

	private static final String ATTR_ID = "id";

	public boolean addAttributesToEditor(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent event) {
		if (editor.isFixerRegistered(FIXER_ID))
			return false;
		JPanel panel = editor.getComponentForCategory("General", "General");
		Map<String, String> values = new HashMap<String, String>();
		Element existing = editor.getExistingElement();
		if (existing != null && existing.hasAttribute(ATTR_ID))
			values.put(ATTR_ID, existing.getAttribute(ATTR_ID));
		final IAttributeEditor id = AttributeEditorFactory.getDefault().getEditorFor(panel,
				new SimpleAttributeDescriptor(ATTR_ID, "ID", null, IAttributeDescriptor.CLASS_STRING, "The name scripts find this element by"),
				values, target == null ? null : target.getContext());
		AbstractOGLMLEditor.addText(panel, "General Attributes", true);
		AbstractOGLMLEditor.addParameter(panel, id);
		final SimpleDirtyStateBean dirtyState = new SimpleDirtyStateBean();
		id.addPropertyChangeListener("value", evt -> dirtyState.markDirty());
		editor.addReplacementFixer(new IValidatingReplacementFixer() {
			public String getFixerID() {
				return FIXER_ID;
			}

			public boolean isDirty() {
				return dirtyState.isDirty();
			}

			public void markDirty() {
				dirtyState.markDirty();
			}

			public void markClean() {
				dirtyState.markClean();
			}

			public String getStateMessage() {
				return null;
			}

			public Element fixReplacement(IOGLMLEditor editor, Element replacement) {
				if (id.getValue().trim().isEmpty())
					replacement.removeAttribute(ATTR_ID);
				else
					replacement.setAttribute(ATTR_ID, id.getValue().trim());
				return replacement;
			}
		});
		return true;
	}
}
