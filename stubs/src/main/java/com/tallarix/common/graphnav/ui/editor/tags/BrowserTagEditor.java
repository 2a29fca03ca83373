/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui.editor.tags;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;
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

/** The attributes of a {@code <browser>} tag: url, type and fallback. */
public class BrowserTagEditor implements ITagEditorProvider {
	public static final String FIXER_ID = BrowserTagEditor.class.getName();

	private static final String TAG_BROWSER = "browser";
	private static final String ATTR_URL = "url";
	private static final String ATTR_TYPE = "type";
	private static final String ATTR_FALLBACK = "fallback";

	public boolean canEdit(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent event) {
		Element existing = editor.getExistingElement();
		return existing != null && TAG_BROWSER.equals(existing.getTagName());
	}

	public boolean addAttributesToEditor(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent event) {
		if (editor.isFixerRegistered(FIXER_ID))
			return false;
		if (!editor.isFixerRegistered(GeneralTagEditor.FIXER_ID))
			new GeneralTagEditor().addAttributesToEditor(editor, target, event);

		JPanel panel = editor.getComponentForCategory("Tag Attributes", "Tag Attributes");
		Element existing = editor.getExistingElement();
		Map<String, String> values = new HashMap<String, String>();
		if (existing != null) {
			if (existing.hasAttribute(ATTR_URL))
				values.put(ATTR_URL, existing.getAttribute(ATTR_URL));
			if (existing.hasAttribute(ATTR_TYPE))
				values.put(ATTR_TYPE, existing.getAttribute(ATTR_TYPE));
		}
		final IAttributeEditor url = AttributeEditorFactory.getDefault().getEditorFor(panel,
				new SimpleAttributeDescriptor(ATTR_URL, "URL", null, IAttributeDescriptor.CLASS_URI, "The page to show: a URL or a file path"),
				values, target == null ? null : target.getContext());
		final IAttributeEditor type = AttributeEditorFactory.getDefault().getEditorFor(panel,
				new SimpleAttributeDescriptor(ATTR_TYPE, "Type", null, IAttributeDescriptor.CLASS_STRING, "The browser type; empty for the default browser"),
				values, target == null ? null : target.getContext());
		final JCheckBox fallback = new JCheckBox("Use the fallback browser when this one fails");
		fallback.setSelected(existing == null || !"false".equalsIgnoreCase(existing.getAttribute(ATTR_FALLBACK)));

		AbstractOGLMLEditor.addText(panel, "Browser", true);
		AbstractOGLMLEditor.addParameter(panel, url);
		AbstractOGLMLEditor.addParameter(panel, type);
		AbstractOGLMLEditor.addParameter(panel, "", fallback, true, false);

		final SimpleDirtyStateBean dirtyState = new SimpleDirtyStateBean();
		url.addPropertyChangeListener("value", evt -> dirtyState.markDirty());
		type.addPropertyChangeListener("value", evt -> dirtyState.markDirty());
		fallback.addItemListener(e -> dirtyState.markDirty());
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
				if (url.getValue().trim().isEmpty())
					return "Please enter the URL the browser shows.";
				return null;
			}

			public Element fixReplacement(IOGLMLEditor editor, Element replacement) {
				replacement.setAttribute(ATTR_URL, url.getValue().trim());
				if (type.getValue().trim().isEmpty())
					replacement.removeAttribute(ATTR_TYPE);
				else
					replacement.setAttribute(ATTR_TYPE, type.getValue().trim());
				if (fallback.isSelected())
					replacement.removeAttribute(ATTR_FALLBACK);
				else
					replacement.setAttribute(ATTR_FALLBACK, "false");
				return replacement;
			}
		});
		return true;
	}
}
