/*
 * Builds the editor panel for exit tags and writes the result back through a replacement fixer.
 * addAttributesToEditor adds the general tag editor first. It then sets up a "Nothing" radio
 * button, the tree-root and local-file jump options, a prompt field and an exit-type combo, and
 * fills them from any existing tag. All of them share the values map and the dirtyState bean. The
 * fixer reads these controls to set the prompt, level and openobjectid attributes.
 * setPanelLinkEnabled turns the jump controls on only for the "Panel" level.
 */
package com.tallarix.rice.graphnav.extendedtageditors;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.editor.AbstractOGLMLEditor;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;
import com.tallarix.common.graphnav.ui.editor.IValidatingReplacementFixer;
import com.tallarix.common.graphnav.ui.editor.attributes.AttributeEditorFactory;
import com.tallarix.common.graphnav.ui.editor.attributes.IAttributeEditor;
import com.tallarix.common.graphnav.ui.editor.tags.GeneralTagEditor;
import com.tallarix.common.graphnav.ui.editor.tags.ITagEditorProvider;
import com.tallarix.common.oglml.IAttributeDescriptor;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.SimpleAttributeDescriptor;
import com.tallarix.common.oglml.widgets.ComboTree;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.swingbean.dialog.SimpleDirtyStateBean;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

/**
 * Tag editor for exit tags: edits the prompt, the exit level and the
 * optional panel to jump to on exit.
 */
public class ExitTagEditor extends ExternalLinkTagEditor implements ITagEditorProvider {

	/**
	 * determines if the editing selection is of a exit tag
	 */
	public boolean canEdit(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent event) {
		// Only an existing element named "exit" is editable here; with no existing element the
		// result is false.
		Element existing = editor.getExistingElement();
		if (existing != null && TAG_EXIT_NAME.equals(existing.getTagName())) {
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Adds the exit tag attributes to the editor and registers the fixer that
	 * writes them back to the tag.
	 */
	public boolean addAttributesToEditor(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent event) {

		// A fixer with this ID is already on the editor, so a second call adds nothing and reports
		// false.
		if (editor.isFixerRegistered(FIXER_ID))
			return false;

		// The general tag attributes are added first, unless that editor's fixer is already
		// registered.
		if (!editor.isFixerRegistered(GeneralTagEditor.FIXER_ID)) {
			GeneralTagEditor general = new GeneralTagEditor();
			general.addAttributesToEditor(editor, target, event);
		}

		// Returning here happens before dirtyState and the fixer are created, so no exit fixer is
		// registered; the general editor has already been added.
		TreeObject[] roots = getTreeRoots();
		// this editor only works with the tree roots are present.
		if ((roots == null) || (roots.length == 0))
			return false;

		dirtyState = new SimpleDirtyStateBean();

		JPanel ownerPanel = editor.getComponentForCategory("Tag Attributes", "Tag Attributes");

		// Shared by the existing-tag loader, the local-file option, the prompt editor and the
		// fixer's local-file lookup.
		final Map<String, String> values = new HashMap<String, String>();

		// A new group on each call; getTreeSelection and setPanelLinkEnabled read the "Combo"
		// client property of each button in it, and "Nothing" has none.
		treeRootSelector = new ButtonGroup();
		final JRadioButton radioNone = new JRadioButton(NO_JUMP_OPTION_NAME);
		treeRootSelector.add(radioNone);
		addTreeRoots(roots);

		// If there isn't an existing element, initialize to jump to nothing
		if (editor.getExistingElement() == null) {
			radioNone.setSelected(true);
		}
		// If there is, but we have no objectid, jump to nothing as well
		else {
			// A present but empty openobjectid counts as no jump target, the same as a missing
			// one.
			String objectid = editor.getExistingElement().getAttribute(ATTR_PANEL_LINK);
			if ((objectid == null) || (objectid.length() == 0)) {
				radioNone.setSelected(true);
			}
		}

		// Set values from any existing tag
		setValuesFromExistingTag(editor, target, values, ATTR_PANEL_LINK);

		// The local-file option reads and writes the panel link through the shared values map.
		addLocalFilesOption(ownerPanel, target, values, ATTR_PANEL_LINK);

		final JComboBox<String> exitType = new JComboBox<String>(OPTIONS_EXIT_TYPE);
		exitType.addItemListener(new ItemListener() {
			// Initialised to the combo's index when the listener is built, which is 0 ("Panel")
			// for a fresh combo.
			int lastIndex;
			{
				// Keeps the last selected index, so any change away from it, the restored level of
				// an existing tag included, marks the editor dirty.
				lastIndex = exitType.getSelectedIndex();
			}

			public void itemStateChanged(ItemEvent e) {
				// Only a real change of index marks the editor dirty, while lastIndex is refreshed
				// on every event and the jump controls are resynced each time.
				if (lastIndex != exitType.getSelectedIndex()) {
					dirtyState.markDirty();
				}
				lastIndex = exitType.getSelectedIndex();
				setPanelLinkEnabled(radioNone, exitType);
			}
		});

		final IAttributeDescriptor desc = new SimpleAttributeDescriptor(ATTR_PROMPT, "Prompt", null,
				IAttributeDescriptor.CLASS_STRING, null);
		final IAttributeEditor prompt = AttributeEditorFactory.getDefault().getEditorFor(ownerPanel, desc, values,
				target.getContext());
		// if this isn't an existing tag, want to clear this of previous inits
		if (!values.containsKey(ATTR_PROMPT)) {
			// Because the key is absent, values.get returns null here and the prompt is set to "".
			prompt.clear();
			if (values.get(ATTR_PROMPT) != null)
				prompt.setValue(String.valueOf(values.get(ATTR_PROMPT)));
			else
				prompt.setValue("");
		}
		final PropertyChangeListener valueChangeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				dirtyState.markDirty();
			}
		};
		// Any later change to the prompt's "value" property marks the editor dirty.
		prompt.addPropertyChangeListener("value", valueChangeListener);
		if (editor.getExistingElement() != null) {
			int i;
			Element elem = editor.getExistingElement();
			// The stored level is matched against each lowercased option, so "window" selects
			// "Window". With no level attribute, index 2 ("Application") is chosen. An unmatched
			// level leaves the current selection.
			if (elem.hasAttribute(ATTR_LEVEL)) {
				for (i = 0; i < exitType.getItemCount(); ++i) {
					if (exitType.getItemAt(i).toString().toLowerCase().equals(elem.getAttribute(ATTR_LEVEL))) {
						exitType.setSelectedIndex(i);
						break;
					}
				}
			}
			else
				exitType.setSelectedIndex(INDEX_EXIT_TYPE_APPLICATION);
			// Restores the jump target from the existing tag's openobjectid.
			setLocalFileFromExistingTag(elem, roots, target, ATTR_PANEL_LINK);
			if (editor.getExistingElement() == null) {
				prompt.setValue("");
			}
			else {
				prompt.setValue(editor.getExistingElement().getAttribute(ATTR_PROMPT));
			}
		}

		// Called after the level is restored, so the jump controls match the final exit type.
		setPanelLinkEnabled(radioNone, exitType);

		// Add the attributes
		AbstractOGLMLEditor.addText(ownerPanel, "Exit Attributes", true);
		AbstractOGLMLEditor.addParameter(ownerPanel, prompt);
		AbstractOGLMLEditor.addParameter(ownerPanel, "Exit Type", exitType, false, false);
		AbstractOGLMLEditor.addText(ownerPanel, "On Exit, Jump To:   (for \"Panel\" Exit Type only)", true);

		// Radio button for no jump
		{
			final JPanel panelNone = new JPanel(new GridLayout(0, 1));
			panelNone.add(radioNone);
			AbstractOGLMLEditor.addParameter(ownerPanel, "", panelNone, true, false, new Insets(20, 0, 0, 0));
		}
		// Radio button for jump combo box
		addLinkOptionsToEditor(ownerPanel);

		
		IValidatingReplacementFixer fixer = new IValidatingReplacementFixer() {
			/**
			 * @return The selected tree object's primary identifier, or null if
			 *         invalid
			 */
			protected String getTreeSelection() {
				// Checks each selected button in the group. For a ComboTree, the last node of the
				// tree selection is used if it is a TreeObject, through its IIdentifiableObject
				// adapter or by casting, and the first such identifier wins. For any other
				// JComponent combo, the local-file link in values is used. "Nothing" yields null.
				String foundID = null;
				Enumeration<AbstractButton> buttonEnum = treeRootSelector.getElements();
				AbstractButton button;
				while (buttonEnum.hasMoreElements()) {
					button = buttonEnum.nextElement();
					if (!button.isSelected()) {
						continue;
					}
					Object combo = button.getClientProperty("Combo");
					Object last;
					if (!(combo instanceof ComboTree)) {
						if (combo instanceof JComponent) {
							// Local File radio button is selected
							foundID = values.get(ATTR_PANEL_LINK);							
						}
						continue;
					}
					TreePath selPath = ((ComboTree) combo).getTree().getSelectionPath();
					if (selPath == null) {
						continue;
					}
					last = selPath.getLastPathComponent();
					if (!(last instanceof TreeObject))
						continue;
					TreeObject to = (TreeObject) last;
					if (to == null) {
						continue;
					}
					IIdentifiableObject ident = to.getAdapter(IIdentifiableObject.class);
					if ((ident == null) && (to instanceof IIdentifiableObject)) {
						ident = (IIdentifiableObject) to;
					}
					if (ident != null) {
						foundID = ident.getPrimaryIdentifier();
						break;
					}
				}
				return foundID;
			}

			/*
			 * (non-Javadoc)
			 * @see
			 * com.tallarix.common.graphnav.ui.editor.IValidatingReplacementFixer
			 * #getFixerID()
			 */
			public String getFixerID() {
				return FIXER_ID;
			}

			/*
			 * (non-Javadoc)
			 * @see
			 * com.tallarix.common.graphnav.ui.editor.IValidatingReplacementFixer
			 * #isDirty()
			 */
			public boolean isDirty() {
				return dirtyState.isDirty();
			}

			/*
			 * (non-Javadoc)
			 * @see
			 * com.tallarix.common.graphnav.ui.editor.IValidatingReplacementFixer
			 * #markDirty()
			 */
			public void markDirty() {
				dirtyState.markDirty();
			}

			/*
			 * (non-Javadoc)
			 * @see
			 * com.tallarix.common.graphnav.ui.editor.IValidatingReplacementFixer
			 * #markClean()
			 */
			public void markClean() {
				dirtyState.markClean();
			}

			/*
			 * (non-Javadoc)
			 * @see
			 * com.tallarix.common.graphnav.ui.editor.IValidatingReplacementFixer
			 * #getStateMessage()
			 */
			public String getStateMessage() {
				Element existing = editor.getExistingElement();
				if (existing != null)
					return null;

				getTreeSelection();
				return null;
			}

			/*
			 * (non-Javadoc)
			 * @see
			 * com.tallarix.common.graphnav.ui.editor.IReplacementFixer#fixReplacement
			 * (com.tallarix.common.graphnav.ui.editor.IOGLMLEditor,
			 * org.w3c.dom.Element)
			 */
			public Element fixReplacement(IOGLMLEditor editor, Element replacement) throws OGLMLException {
				// An empty prompt removes the attribute rather than writing an empty one.
				if (prompt.getValue().length() > 0)
					replacement.setAttribute(ATTR_PROMPT, prompt.getValue());
				else
					replacement.removeAttribute(ATTR_PROMPT);
				// The level is the lowercased option text, for example "Application" becomes
				// "application", the same form the restore loop compares against.
				replacement.setAttribute(ATTR_LEVEL, exitType.getSelectedItem().toString().toLowerCase());

				// With no usable selection, the link already on the replacement is kept as the
				// candidate.
				String foundID = getTreeSelection();
				if (foundID == null) {
					if (replacement.hasAttribute(ATTR_PANEL_LINK)) {
						foundID = replacement.getAttribute(ATTR_PANEL_LINK);
					}
				}
				// The link is written only for a "Panel" exit with a jump target chosen; any other
				// level, "Nothing" or no target at all removes it.
				if (foundID != null && !radioNone.isSelected() && VALUE_LEVEL_PANEL.equals(exitType.getSelectedItem().toString().toLowerCase())) {
					replacement.setAttribute(ATTR_PANEL_LINK, foundID);
				} else {
					replacement.removeAttribute(ATTR_PANEL_LINK);
				}
				
				return replacement;
			}
		};

		// Restoring the existing values above fired the dirty listeners, so the state is reset to
		// clean before the user edits anything.
		dirtyState.markClean();

		// Registering under FIXER_ID is what makes the check at the top of this method reject a
		// second call.
		editor.addReplacementFixer(fixer);

		return true;
	}

	/**
	 * Enabled only when the level is "Panel". A ComboTree combo is made editable or read-only
	 * while its button stays as it is. A JPanel combo has both its button and the panel enabled or
	 * disabled.
	 */
	private void setPanelLinkEnabled(final JRadioButton radioNone, final JComboBox<String> exitType) {
		boolean enabled = false;
		if (VALUE_LEVEL_PANEL.equals(exitType.getSelectedItem().toString().toLowerCase()))
			enabled = true;
		radioNone.setEnabled(enabled);
		Enumeration<AbstractButton> buttonEnum = treeRootSelector.getElements();
		AbstractButton button;
		while (buttonEnum.hasMoreElements()) {
			button = buttonEnum.nextElement();
			Object combo = button.getClientProperty("Combo");
			if (combo == null) {
				continue;
			}
			if (combo instanceof ComboTree) {
				((ComboTree)combo).setEditable(enabled);
			}
			if (combo instanceof JPanel) {
				button.setEnabled(enabled);
				((JComponent)combo).setEnabled(enabled);
			}
		}
	}
	
	/**
	 * The class name serves as the fixer ID checked before registering.
	 */
	public static final String FIXER_ID = ExitTagEditor.class.getName();


	private static final String NO_JUMP_OPTION_NAME = "Nothing";
	private static final String OPTIONS_EXIT_TYPE[] = { "Panel", "Window", "Application" };

	private static final String ATTR_LEVEL = "level";
	private static final String VALUE_LEVEL_PANEL = "panel";
	/**
	 * Index of "Application" in OPTIONS_EXIT_TYPE; it must move if that array is reordered.
	 */
	private static final Integer INDEX_EXIT_TYPE_APPLICATION = 2;

	private static final String ATTR_PROMPT = "prompt";
	/**
	 * The attribute holding the jump target's identifier, written only for the "Panel" level.
	 */
	protected static final String ATTR_PANEL_LINK = "openobjectid";
	
	private static final String TAG_EXIT_NAME = "exit";

} // end class ExitTagEditor
