/*
 * Provides the toolbar insert action for one of three tag types fixed at construction. The
 * constructor creates only the matching editor extender, label and layered icon. The link and exit
 * types also join the shared function category. Every later call switches on the same type: to
 * delegate attribute editing, to create the base element in the target's document, and to return
 * the display name.
 */
package com.tallarix.rice.graphnav.extendedtageditors;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.IInsertHandler;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.ToolbarCategories;
import com.tallarix.common.graphnav.ui.editor.IEditorExtender;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;
import com.tallarix.common.graphnav.ui.editor.tags.BrowserTagEditor;
import com.tallarix.common.lnf.util.LayeredIcon;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.w3c.dom.Element;

/**
 * Insert handler for the extended tags: web browser, panel link and exit.
 */
public class ExtendedTagInsertHandler implements IInsertHandler {

	public enum ExtendedTagType { BROWSER, EXTERNAL_LINK, EXIT_LINK }

	private ExtendedTagType type;
	private Icon typeIcon;
	private String typeName;
	private ToolbarCategories.Category category;
	
	/**
	 * Only the field matching type is set; the other two stay null and are never reached by the
	 * type switches.
	 */
	private IEditorExtender browserExt;
	private IEditorExtender extLinkExt;
	private IEditorExtender exitLinkExt;
	
	private static final String FUNCTION_CATEGORY_NAME = "Function Category";
	/**
	 * Image resource registered with the function category.
	 */
	private static final String FUNCTION_CATEGORY_OVERLAY_IMAGE_FILE_PATH = "category-function.png";

	/**
	 * Sets up the editor, description and icon for the given tag type.
	 */
	public ExtendedTagInsertHandler(ExtendedTagType type) {
		this.type = type;

		// The icons are built from class-relative resources, one base image and one overlay per
		// type.
		switch (type) {
			case BROWSER:
				browserExt = new BrowserTagEditor();
				typeName = "Insert web browser";
				typeIcon = new LayeredIcon(
						new ImageIcon(ExtendedTagInsertHandler.class.getResource("insert-browser.png")), 
						new ImageIcon(ExtendedTagInsertHandler.class.getResource("overlay-browser.png")));
				break;
			case EXTERNAL_LINK:
				extLinkExt = new ExternalLinkTagEditor();
				typeName = "Insert a link to another DashBoard Panel";
				typeIcon = new LayeredIcon(
						new ImageIcon(ExtendedTagInsertHandler.class.getResource("insert-panel-link.png")), 
						new ImageIcon(ExtendedTagInsertHandler.class.getResource("overlay-panel-link.png")));
				// The browser type never registers, so getCategory returns null for it.
				registerInCategory(FUNCTION_CATEGORY_NAME, FUNCTION_CATEGORY_OVERLAY_IMAGE_FILE_PATH);
				break;
			case EXIT_LINK:
				exitLinkExt = new ExitTagEditor();
				typeName = "Close the current DashBoard Panel, Window, or Application";
				typeIcon = new LayeredIcon(
						new ImageIcon(ExtendedTagInsertHandler.class.getResource("insert-exit.png")), 
						new ImageIcon(ExtendedTagInsertHandler.class.getResource("overlay-exit.png")));
				registerInCategory(FUNCTION_CATEGORY_NAME, FUNCTION_CATEGORY_OVERLAY_IMAGE_FILE_PATH);
				break;
		}
	}

	/*
	 * @see com.tallarix.common.graphnav.ui.IInsertHandler#addAttributesToEditor
	 * (com.tallarix.common.graphnav.ui.editor.IOGLMLEditor,
	 * com.tallarix.common.graphnav.ui.ISelectionAcceptor,
	 * com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent)
	 */
	public boolean addAttributesToEditor(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent event) {

		// Delegates to the single extender created for this type.
		switch (type) {
		case BROWSER:
			return browserExt.addAttributesToEditor(editor, target, event);
		case EXTERNAL_LINK:
			return extLinkExt.addAttributesToEditor(editor, target, event);
		case EXIT_LINK:
			return exitLinkExt.addAttributesToEditor(editor, target, event);
		}
		return false;
	}

	/*
	 * @see com.tallarix.common.graphnav.ui.IInsertHandler#getIcon()
	 */
	public Icon getIcon() {
		return typeIcon;
	}

	/*
	 * @see com.tallarix.common.graphnav.ui.IInsertHandler#getTypeDescription()
	 */
	public String getTypeDescription() {
		return typeName;
	}

	/*
	 * @seecom.tallarix.common.graphnav.ui.IInsertHandler#canInsert(com.tallarix
	 * .common.graphnav.ui.ISelectionAcceptor)
	 */
	public boolean canInsert(ISelectionAcceptor target) {
		// Every target accepts these tags.
		return true;
	}

	/*
	 * @see
	 * com.tallarix.common.graphnav.ui.IInsertHandler#createBaseTag(com.tallarix
	 * .common.graphnav.ui.ISelectionAcceptor)
	 */
	public Element createBaseTag(ISelectionAcceptor target) {
		// The element names are "browser", "ext" and "exit". "exit" is the name
		// ExitTagEditor.canEdit checks for.
		switch (type) {
		case  BROWSER:
			return target.getDocument().createElement("browser");
		case EXTERNAL_LINK:
			return target.getDocument().createElement("ext");
		case EXIT_LINK:
			return target.getDocument().createElement("exit");
		}
		return null;
	}

	/*
	 * @see com.tallarix.common.graphnav.ui.IInsertHandler#getName()
	 */
	public String getName() {
		switch (type) {
		case BROWSER:
			return "Browser";
		case EXTERNAL_LINK:
			return "Editor Link";
		case EXIT_LINK:
			return "Exit Button";
		}
		return null;
	}

	public ToolbarCategories.Category getCategory() {
		return category;
	}

	/**
	 * An existing category with this name is reused, so the link and exit handlers share one
	 * category instance. Otherwise it is registered with the image resource URL.
	 */
	private void registerInCategory(String categoryName, String imageFileName) {
		ToolbarCategories.Category found = ToolbarCategories.getCategory(categoryName);
		if (found != null)
			category = found;
		else
			category = ToolbarCategories.registerCategory(categoryName, ExtendedTagInsertHandler.class.getResource(imageFileName));
	}

}
