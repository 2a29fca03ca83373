/*
 * Builds the editor section for external-link "ext" tags. The link target is either a node chosen
 * in one of several tree combos, one per tree root from an OSGi service, or a local file or
 * http(s) id typed into an attribute editor. addAttributesToEditor builds the UI and registers a
 * fixer. It uses one shared ButtonGroup whose radio buttons each carry their control under the
 * client property "Combo", plus one dirty-state bean. When the tag is written, the fixer reads the
 * selected button's control and writes the objectid and buttontype attributes.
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
import com.tallarix.common.util.ContextUtils;
import com.tallarix.rice.dashboardsuite.editor.IEditableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.dashboardsuite.tree.ITreeRootService;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObjectModel;
import com.tallarix.rice.dashboardsuite.tree.TreeObjectRenderer;
import com.tallarix.swingbean.dialog.SimpleDirtyStateBean;

import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.Element;

public class ExternalLinkTagEditor implements ITagEditorProvider
{
	/**
	 * Key under which the fixer is registered with the editor, so a second call on the same editor
	 * can see that this section already exists.
	 */
	public static final String FIXER_ID = ExternalLinkTagEditor.class.getName();
	
	private TreeCellRenderer cellRenderer;
	
	/**
	 * Created fresh on each addAttributesToEditor call; tree-root radios are added first and the
	 * local-file radio last, which sets the on-screen order of the options.
	 */
	protected ButtonGroup treeRootSelector;

	/**
	 * Also created per call, before any listener that marks it dirty is attached.
	 */
	protected SimpleDirtyStateBean dirtyState;

	protected static final String ATTR_PANEL_LINK = "objectid";
	
	/**
	 * Created lazily on first use, so every tree built by addTreeRoots shares one renderer
	 * instance.
	 */
	protected TreeCellRenderer getRenderer() {
		if (cellRenderer != null)
			return cellRenderer;
		cellRenderer = new TreeObjectRenderer();
		return cellRenderer;
	}
	
	/**
	 * Returns null when the bundle, the service reference or the service itself is missing;
	 * otherwise returns whatever the service reports, which may be an empty array.
	 */
	public TreeObject[] getTreeRoots() {
		Bundle bundle = Platform.getBundle("com.tallarix.rice.graphnav");
		if (bundle != null) {
			ServiceReference<ITreeRootService> ref = bundle.getBundleContext().getServiceReference(ITreeRootService.class);

			if(ref != null) {
				ITreeRootService rootServ = bundle.getBundleContext().getService(ref);
				if (rootServ != null) {
					return rootServ.getCurrentRoots();
				}
			}
		}
		return null;
	}

	@Override
	public boolean addAttributesToEditor(IOGLMLEditor editor,
											ISelectionAcceptor target, ISelectionDropEvent event)
	{
		// A fixer with this id means this editor already holds these controls, so nothing is added
		// twice.
		if(editor.isFixerRegistered(FIXER_ID))
			return false;//Don't have to
		// The general tag attributes are added first unless another provider has already added
		// them, so they appear above the link controls.
		if(!editor.isFixerRegistered(GeneralTagEditor.FIXER_ID))
		{
			GeneralTagEditor general = new GeneralTagEditor();
			general.addAttributesToEditor(editor, target, event); 
		}
		
		TreeObject[] roots = getTreeRoots();
		boolean enableCombo = (roots != null && roots.length != 0);
		// With no roots there is no tree to pick from, so no fixer is registered and the editor
		// gets no external-link section.
		if(!enableCombo) {
			return false;
		}
		// Must precede addTreeRoots and addLocalFilesOption, whose listeners call dirtyState.
		this.dirtyState = new SimpleDirtyStateBean();
		JPanel ownerPanel = editor.getComponentForCategory("Tag Attributes", "Tag Attributes");
		
		treeRootSelector = new ButtonGroup();
		this.addTreeRoots(roots);

		Map<String, String> values = new HashMap<String, String>();
		// See if Element is valid, and if we need to select some thing.
		this.setValuesFromExistingTag(editor, target, values, ATTR_PANEL_LINK);

		// Must run after setValuesFromExistingTag, because a non-empty values map is what
		// preselects the local-file radio.
		this.addLocalFilesOption(ownerPanel, target, values, ATTR_PANEL_LINK);
		
		ItemListener il = new ItemListener()
		{
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				dirtyState.markDirty();
			}
		};
		ButtonGroup buttonType = new ButtonGroup();
		JRadioButton buttonLook = new JRadioButton("Button"),
				labelLook = new JRadioButton("Label");
		labelLook.addItemListener(il);
		buttonLook.addItemListener(il);
		buttonType.add(buttonLook);
		buttonType.add(labelLook);
		// Button is the default; an existing element with buttontype "label" switches to Label
		// just below.
		buttonLook.setSelected(true);

		if(editor.getExistingElement() != null)
		{
			Element elem = editor.getExistingElement();
			labelLook.setSelected("label".equals(elem.getAttribute("buttontype")));
			// Reselects the stored node in its tree. That selection fires the tree listener, which
			// also selects the matching radio.
			setLocalFileFromExistingTag(elem, roots, target, ATTR_PANEL_LINK);
		}
		

		AbstractOGLMLEditor. addText(ownerPanel, "External Link", true);
		
		// treeRootSelector is fully populated at this point, so every option, local file included,
		// gets its own panel.
		addLinkOptionsToEditor(ownerPanel);

		AbstractOGLMLEditor.addParameter(ownerPanel, "Button Style", buttonLook, false, false);
		AbstractOGLMLEditor.addParameter(ownerPanel, "", labelLook, false, false);
		
		IValidatingReplacementFixer fixer = new IValidatingReplacementFixer()
		{
			// Walks the group for the selected button. For a tree combo it adapts the last path
			// component to IIdentifiableObject, or casts it if that fails, and uses its primary
			// identifier. For the local-file option it returns the value stored under objectid in
			// values. Returns null when nothing selected yields an id.
			protected String getTreeSelection() {
				String foundID = null;
				Enumeration<AbstractButton> buttonEnum = treeRootSelector.getElements();
				while (buttonEnum.hasMoreElements()) {
					AbstractButton button = buttonEnum.nextElement();
					if (!button.isSelected())
						continue;

					Object combo = button.getClientProperty("Combo");
					if (combo instanceof ComboTree) {
						TreePath selPath = ((ComboTree) combo).getTree().getSelectionPath();
						if (selPath == null)
							continue;

						Object last = selPath.getLastPathComponent();
						if (!(last instanceof TreeObject))
							continue;
						TreeObject to = (TreeObject) last;
						if (to == null)
							continue;
						IIdentifiableObject ident = null;
						ident = to.getAdapter(IIdentifiableObject.class);
						if (ident == null && to instanceof IIdentifiableObject)
							ident = (IIdentifiableObject) to;
						if (ident != null) {
							foundID = ident.getPrimaryIdentifier();
							break;// Done
						}
					} else if (combo instanceof JComponent) {
						foundID = values.get(ATTR_PANEL_LINK);
					}
				}
				return foundID;
			}

			public String getFixerID()
			{
				return FIXER_ID;
			}
			
			public boolean isDirty()
			{
				return dirtyState.isDirty();
			}

			
			public void markDirty() {
				dirtyState.markDirty();
			}

			
			public void markClean() {
				dirtyState.markClean();
			}

			
			// A null message means the state is acceptable. When editing an existing element no
			// check is made; a new tag needs a non-empty id from getTreeSelection.
			public String getStateMessage()
			{
				if(editor.getExistingElement() != null)
					return null;//Ignored if it's non-null
				String foundID = getTreeSelection();
				if(foundID != null && !foundID.isEmpty())
					return null;
				return "Please select a destination DashBoard Panel.";
			}
			
			public Element fixReplacement(IOGLMLEditor editor, Element replacement)
					throws OGLMLException
			{
				String foundID = this.getTreeSelection();
	
				// Falls back to the id already on the replacement, so an untouched tree selection
				// keeps the previous target.
				if(foundID == null && replacement.hasAttribute(ATTR_PANEL_LINK))
					foundID = replacement.getAttribute(ATTR_PANEL_LINK);
				if(foundID != null) {
					replacement.setAttribute(ATTR_PANEL_LINK, foundID);
					if(labelLook.isSelected())
						replacement.setAttribute("buttontype","label");
					else
						replacement.removeAttribute("buttontype");
				}
				else{
					// With no id from either source, null is returned instead of the replacement.
					return null;
				}
				return replacement;
			}
		};
		// The setup steps above select radios and tree paths, and their listeners mark the state
		// dirty; resetting here makes only user changes count.
		dirtyState.markClean();//Everything should be clean
		editor.addReplacementFixer(fixer);
		return true;
	}

	/**
	 * Wraps each option in a one-column panel, with the radio above its control and a 20 pixel top
	 * inset. Buttons whose "Combo" property is neither a ComboTree nor a JComponent are not shown.
	 */
	protected void addLinkOptionsToEditor(JPanel ownerPanel) {

		Enumeration<AbstractButton> buttonEnum = treeRootSelector.getElements();
		while (buttonEnum.hasMoreElements()) {
			JPanel panel = new JPanel(new java.awt.GridLayout(0, 1));
			AbstractButton button = buttonEnum.nextElement();
			Object combo = button.getClientProperty("Combo");
			if (combo instanceof ComboTree) {
				panel.add(button);
				panel.add(((ComboTree) combo).getComboControl());
				
				AbstractOGLMLEditor.addParameter(ownerPanel, "", panel, true, false,
						new Insets(20, 0, 0, 0));
			}
			else if (combo instanceof JComponent)
			{
				panel.add(button);
				panel.add((JComponent)combo);
				AbstractOGLMLEditor.addParameter(ownerPanel, "", panel, true, false, new Insets(
						20, 0, 0, 0));
				
			}
		}
	}

	/**
	 * Looks up the stored id in the identifiable-object registry and prefers the wrapped object
	 * when there is one. For a TreeObject it climbs parents until one is the identical instance of
	 * a root, prepending each step. Example: node C with parent B whose parent is root R gives
	 * [C], then [B, C], then [R, B, C]. It then selects that path in the combo whose model root is
	 * the same R.
	 */
	protected void setLocalFileFromExistingTag(Element elem,
			TreeObject[] roots, ISelectionAcceptor target, String objectID)
	{
		String id = elem.getAttribute(objectID);
		if(id != null) {
			IIdentifiableObject obj = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().findIdentifiableObject(id);
			Object theObject = null;
			if(obj != null)
			{
				if(obj.getObject() != null)
					theObject = obj.getObject();
				else
					theObject = obj;
			}
			//Now we have the object we are looking for 
			//is that a TreeObject?
			if(theObject instanceof TreeObject) {// If a tree object, we need to find a root
				//Simple search for roots
				boolean rootFound = false;
				LinkedList<TreeObject> pathToRoot = new LinkedList<TreeObject>();

				while(theObject != null && !rootFound)
				{
					pathToRoot.addFirst((TreeObject) theObject);
					theObject = ((TreeObject)theObject).getParent();

					for(TreeObject root : roots)
					{
						// Identity comparison: a parent equal to a root but not the same instance
						// is not taken as that root.
						if(theObject == root) {
							pathToRoot.addFirst((TreeObject)theObject);
							rootFound = true;
							theObject = null;//Done.
							break;
						}
					}
				}
				// If no root is found after climbing the parents, no tree selection is made.
				if(rootFound)
				{
					//We have the root and the whole path, we need, essentially, to select the tree at the same place
					TreePath path = new TreePath(pathToRoot.toArray());
					//Find the combo whose tree has this root
					Enumeration<AbstractButton> buttonEnum = treeRootSelector.getElements();
					while(buttonEnum.hasMoreElements()) {
						AbstractButton button = buttonEnum.nextElement();
						Object combo = button.getClientProperty("Combo");
						if(combo instanceof ComboTree) {
							if(((ComboTree)combo).getTree().getModel().getRoot() == pathToRoot.getFirst()) {
								((ComboTree)combo).getTree().setSelectionPath(path);
								return; //Done
							}
						}
					}
				}
			}
			else //If we find something useful, we only want it if it's an existing local file
			{
				File myFile;
				myFile = ContextUtils.getAsFile( target.getContext() , id );
				if(myFile!= null)
					myFile.exists();
			}
		}
	}

	/**
	 * Puts the attribute editor's component under "Combo" so getTreeSelection and
	 * addLinkOptionsToEditor can handle it like any other option without a tree.
	 */
	protected void addLocalFilesOption(JPanel ownerPanel,ISelectionAcceptor target, Map<String,String> values, final String objectID)
	{
		JRadioButton radioFile = new JRadioButton("Local File");
		
		IAttributeEditor edt = AttributeEditorFactory.getDefault().getEditorFor(
				ownerPanel, new SimpleAttributeDescriptor(objectID, "Object ID", null,
				IAttributeDescriptor.CLASS_URI + ":" + "*", null), values,
				target.getContext());
		
		edt.addPropertyChangeListener("value", new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				dirtyState.markDirty();
			}
		});
		radioFile.putClientProperty("Combo",edt.getComponent());
		
		treeRootSelector.add(radioFile);
		// values is non-empty only when setValuesFromExistingTag kept an id, so this radio starts
		// selected only for an existing file or http(s) link.
		if(!values.isEmpty())
			radioFile.setSelected(true);
	}
	
	/**
	 * For each root it builds a JTree with the root node hidden, wraps it in a ComboTree and pairs
	 * it with a radio button named after the root.
	 */
	protected void addTreeRoots(TreeObject[] roots) {
		for (TreeObject root : roots) {
			JTree tree = new JTree();
			tree.setRootVisible(false);
			tree.setCellRenderer(getRenderer());
			ComboTree basicTreeView = new ComboTree(tree);
			JRadioButton radio = new JRadioButton(root.getDisplayName());
			treeRootSelector.add(radio);
			radio.putClientProperty("Combo", basicTreeView);
			radio.addItemListener(new ItemListener()
			{
				// Remembers the last seen state, so an item event that leaves isSelected unchanged
				// does nothing.
				private boolean selected;
				{
					this.selected = radio.isSelected();
				}
				@Override
				public void itemStateChanged(ItemEvent e)
				{
					if(radio.isSelected() != selected)
					{
						dirtyState.markDirty();
						
						this.selected = radio.isSelected();
						//We need, if the user changed this selection to clear all the other trees
						Enumeration<AbstractButton> buttonEnum = treeRootSelector.getElements();
						while(buttonEnum.hasMoreElements()) {
							AbstractButton button = buttonEnum.nextElement();
							Object combo = button.getClientProperty("Combo");
				
							if(combo instanceof ComboTree)
							{
								// Every tree whose radio button is not the group's selection loses
								// its selection, so getTreeSelection sees at most one selected path.
								// The group names its new selection before the old button is
								// deselected, so the tree just picked keeps its selection.
								if(!treeRootSelector.isSelected(button.getModel()))
								{
									((ComboTree)combo).getTree().setSelectionPath(null);
								}
							}
						}
					}
				}
			});
			// Clicking the radio also acts as a trigger for the combo's balloon tip.
			basicTreeView.getBalloonTip().addTrigger(radio);
			basicTreeView.getLabel().setText(" ");
			// The filter is set after the model is attached, so the filter acts on the model the
			// tree already shows.
			TreeObjectModel model = new TreeObjectModel(root);
			TreeObjectModel.TreeObjectFilter filter = new TreeObjectModel.DefaultTreeObjectFilter();
			tree.setName(root.getDisplayName());
			tree.setModel(model);
			model.setFilter(filter);
			// Only editable objects may stay selected; selecting one also selects this root's radio button
			tree.getSelectionModel().addTreeSelectionListener(new TreeSelectionListener() {
				
				public void valueChanged(TreeSelectionEvent e) {
					
					// This also runs when a selection is cleared, including the programmatic
					// clears below, so those changes mark the state dirty too; only an added path
					// is checked below.
					dirtyState.markDirty();
					if (e.getPath() != null && e.isAddedPath()) {
						Object last = e.getPath().getLastPathComponent();
						if (last instanceof TreeObject) {
							TreeObject to = (TreeObject) last;
							if (to != null) {
								IIdentifiableObject ident = null;
								ident = to.getAdapter(IIdentifiableObject.class);
								
								if (ident == null && to instanceof IIdentifiableObject){
								     ident = (IIdentifiableObject) to;
								}
								IEditableObject tmpEditObj = null;
								if(ident instanceof IAdaptable) {
									tmpEditObj = ((IAdaptable)ident).getAdapter(IEditableObject.class);
								}
								
								if(tmpEditObj == null && ident instanceof IEditableObject) {
									tmpEditObj = (IEditableObject) ident;
								}
								
								if (tmpEditObj == null) {
									// Clearing the selection fires this listener again for a removed
									// path, which stops the recursion.
									tree.setSelectionPath(null);
								} else {
									// Selecting an editable node selects its root's radio; the
									// item listener then clears the other trees.
									radio.setSelected(true);
								}
							}
						}
						
					}
					
				}
			});
			
		}
	}

	protected void setValuesFromExistingTag(IOGLMLEditor editor,
			ISelectionAcceptor target, Map<String, String> values, String objectID)
	{
		if(editor.getExistingElement() != null)
		{
			Element elem = editor.getExistingElement();
			String id = elem.getAttribute(objectID);
			if(id != null && id.length() > 0) {
				//Check if it's a valid file if not in the registry.
				File myFile = ContextUtils.getAsFile(target.getContext(), id);
				if(myFile != null && myFile.exists() || id.toLowerCase().startsWith("http://") || id.toLowerCase().startsWith("https://")) {
					  IIdentifiableObject obj = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().findIdentifiableObject(id);
					  if(obj == null)
						  values.put(objectID, id);
				}
			}
		}
	}

	/**
	 * Only an existing element whose tag name is exactly "ext" qualifies; creating a new tag never
	 * uses this provider.
	 */
	@Override
	public boolean canEdit(IOGLMLEditor editor, ISelectionAcceptor target,
			ISelectionDropEvent event)
	{
		Element existing = editor.getExistingElement();
		if(existing != null && "ext".equals(existing.getTagName()))
			return true;
		return false;
	}

}
