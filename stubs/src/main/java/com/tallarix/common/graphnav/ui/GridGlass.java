/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.tallarix.common.graphnav.elementfactories.SimpleContainerSelectionAcceptor;
import com.tallarix.common.graphnav.serializer.dnd.DropSerializerRegistry;
import com.tallarix.common.graphnav.serializer.dnd.IDropObjectSerializer;
import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.editor.AbstractOGLMLEditor;
import com.tallarix.common.graphnav.ui.editor.ExistingElementOGLMLEditor;
import com.tallarix.common.graphnav.ui.editor.IEditorExtender;
import com.tallarix.common.graphnav.ui.editor.tags.DefaultTagEditorRegistry;
import com.tallarix.common.graphnav.ui.editor.tags.GeneralTagEditor;
import com.tallarix.common.graphnav.ui.editor.tags.ITagEditorProvider;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.dashboardsuite.tree.IConnectableTreeObject;

/**
 * The edit-mode glass over a {@link GridPanel}. A click selects the element under the mouse (the
 * toolbar then offers what can be inserted there), a double click on the selected element opens
 * its attribute editor, and objects dropped on the glass are inserted through the
 * {@link DropSerializerRegistry}. New elements go into the selected element when it already holds
 * elements, otherwise next to it; with nothing selected, into the panel's root.
 */
public class GridGlass extends JComponent {
	private static final long serialVersionUID = 1L;

	private final GridPanel grid;
	private final Component previousGlass;
	private IGlassToolbar toolbar;
	private volatile boolean closed = false;
	private Element selected;
	private Component selectedComponent;

	/** Puts a glass over the grid panel in the root pane's content pane (nothing if there is none). */
	public static void installGlass(JRootPane root) {
		if (root == null || getGridGlass(root) != null)
			return;
		GridPanel grid = findGridPanel(root.getContentPane());
		if (grid == null)
			return;
		GridGlass glass = new GridGlass(root, grid);
		ToolbarFactory factory = ToolbarFactory.getFactory();
		if (factory != null)
			glass.toolbar = factory.createToolbar(glass);
		glass.select(null, null);
		root.setGlassPane(glass);
		// Becoming visible fires the showing change that shows the toolbar.
		glass.setVisible(true);
		glass.requestFocusInWindow();
		root.repaint();
	}

	/** Removes the root pane's glass and closes its toolbar. */
	public static void uninstallGlass(JRootPane root) {
		GridGlass glass = getGridGlass(root);
		if (glass == null)
			return;
		glass.closed = true;
		if (glass.toolbar != null)
			glass.toolbar.close();
		// setGlassPane hands the old pane's visibility to the new one, so hide this one first.
		glass.setVisible(false);
		root.setGlassPane(glass.previousGlass);
		root.repaint();
	}

	/** The glass installed on this root pane, or null. */
	public static GridGlass getGridGlass(JRootPane root) {
		if (root != null && root.getGlassPane() instanceof GridGlass && !((GridGlass) root.getGlassPane()).closed)
			return (GridGlass) root.getGlassPane();
		return null;
	}

	private static GridPanel findGridPanel(Component c) {
		if (c instanceof GridPanel)
			return (GridPanel) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				GridPanel found = findGridPanel(child);
				if (found != null)
					return found;
			}
		return null;
	}

	private GridGlass(JRootPane root, GridPanel grid) {
		this.grid = grid;
		this.previousGlass = root.getGlassPane();
		setOpaque(false);
		setFocusable(true);
		setName("Edit: " + (grid.getName() != null ? grid.getName() : "panel"));
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				Component[] hit = new Component[1];
				Element element = elementAt(e.getPoint(), hit);
				if (e.getClickCount() == 2 && element != null && element == selected) {
					edit(element);
					return;
				}
				select(element, hit[0]);
				if (toolbar != null && !toolbar.hasFocus())
					toolbar.showDialog();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && toolbar != null && !closed) {
				if (isShowing())
					toolbar.showDialog();
				else
					toolbar.hideDialog();
			}
		});
		setDropTarget(new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new DropTargetAdapter() {
			@Override
			public void drop(DropTargetDropEvent e) {
				e.acceptDrop(DnDConstants.ACTION_COPY);
				final Object dropped = droppedObject(e.getTransferable());
				e.dropComplete(dropped != null);
				if (dropped == null)
					return;
				Element element = elementAt(e.getLocation(), new Component[1]);
				// The editor dialog is modal, so it opens after the drop has finished.
				SwingUtilities.invokeLater(() -> insertDropped(dropped, new Target(element)));
			}
		}));
	}

	public boolean isClosed() {
		return closed;
	}

	/** True while the glass is installed and its panel is on screen. */
	public boolean shouldToolbarShow() {
		return !closed && grid.isShowing();
	}

	/** Selects an element (null: the panel's root) and hands the toolbar the new target. */
	private void select(Element element, Component component) {
		selected = element;
		selectedComponent = (element == null) ? null : component;
		if (toolbar != null)
			toolbar.setActiveTarget(new Target(element));
		repaint();
	}

	/**
	 * The element under a point of the glass, or null for the panel's root; hit[0] gets the
	 * outermost component of that element.
	 */
	private Element elementAt(Point p, Component[] hit) {
		Point gp = SwingUtilities.convertPoint(this, p, grid);
		Component deepest = SwingUtilities.getDeepestComponentAt(grid, gp.x, gp.y);
		if (deepest == null || deepest == grid)
			return null;
		for (Component c = deepest; c != null && c != grid; c = c.getParent())
			if (c instanceof JComponent && ((JComponent) c).getClientProperty(SimpleContainerSelectionAcceptor.CLIENT_PROPERTY) instanceof SimpleContainerSelectionAcceptor) {
				hit[0] = c;
				return ((SimpleContainerSelectionAcceptor) ((JComponent) c).getClientProperty(SimpleContainerSelectionAcceptor.CLIENT_PROPERTY)).getElement();
			}
		// Components of a panel embedded in this one carry elements of that panel's document: skip them.
		Element element = null;
		for (Component c = deepest; c != null && c != grid && element == null; c = c.getParent()) {
			Element e = grid.getElementFor(c);
			if (e != null && e.getOwnerDocument() == grid.getDocument())
				element = e;
		}
		if (element == null || element == grid.getDocument().getDocumentElement())
			return null;
		for (Component c = deepest; c != null && c != grid; c = c.getParent())
			if (grid.getElementFor(c) == element)
				hit[0] = c;
		return element;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		Rectangle panel = SwingUtilities.convertRectangle(grid.getParent(), grid.getBounds(), this);
		g2.setColor(new Color(40, 110, 220, 120));
		g2.drawRect(panel.x, panel.y, panel.width - 1, panel.height - 1);
		Component c = selectedComponent;
		if (c != null && c.isShowing() && SwingUtilities.isDescendingFrom(c, grid)) {
			Rectangle r = SwingUtilities.convertRectangle(c.getParent(), c.getBounds(), this);
			g2.setColor(new Color(40, 110, 220, 40));
			g2.fillRect(r.x, r.y, r.width, r.height);
			g2.setColor(new Color(40, 110, 220));
			g2.drawRect(r.x, r.y, r.width - 1, r.height - 1);
			g2.drawRect(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
		}
		g2.dispose();
	}

	/** The insert flow of a toolbar button: the handler's base tag, its attribute editor, then into the document. */
	void insert(IInsertHandler handler, final ISelectionAcceptor target) {
		final Element base = handler.createBaseTag(target);
		if (base == null)
			return;
		AbstractOGLMLEditor editor = new AbstractOGLMLEditor() {
			@Override
			protected Element createReplacement() {
				return base;
			}

			@Override
			protected void applyReplacement(Element replacement) {
				insertElement(target, replacement);
			}
		};
		handler.addAttributesToEditor(editor, target, null);
		if (editor.open(this, handler.getName()))
			panelChanged();
	}

	/** Edits an existing element with the registered tag editors that accept it (the general one at least). */
	private void edit(Element element) {
		ISelectionAcceptor target = new Target(element);
		ExistingElementOGLMLEditor editor = new ExistingElementOGLMLEditor(element);
		for (ITagEditorProvider provider : DefaultTagEditorRegistry.getDefault().getEditorProviders(editor, target, null))
			provider.addAttributesToEditor(editor, target, null);
		if (!editor.isFixerRegistered(GeneralTagEditor.FIXER_ID))
			new GeneralTagEditor().addAttributesToEditor(editor, target, null);
		if (editor.open(this, "Edit <" + element.getTagName() + ">"))
			panelChanged();
	}

	/** The first object of the transfer that a registered drop serializer can serialize (a file list gives its first file). */
	private static Object droppedObject(Transferable transferable) {
		for (DataFlavor flavor : transferable.getTransferDataFlavors()) {
			try {
				Object data = transferable.getTransferData(flavor);
				if (data instanceof List && !((List<?>) data).isEmpty())
					data = ((List<?>) data).get(0);
				// a product dragged from the program's tree comes as its identifier
				IIdentifiableObject product = data instanceof String
						? IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().findIdentifiableObject(((String) data).trim()) : null;
				if (product instanceof IConnectableTreeObject)
					data = ((IConnectableTreeObject) product).getConnectionSettings();
				if (DropSerializerRegistry.getDefault().getSerializer(data) != null)
					return data;
			} catch (Exception e) {
				// this flavor's data cannot be had; try the next one
			}
		}
		return null;
	}

	private void insertDropped(final Object dropped, final ISelectionAcceptor target) {
		if (closed)
			return;
		final IDropObjectSerializer serializer = DropSerializerRegistry.getDefault().getSerializer(dropped);
		if (serializer == null)
			return;
		final ISelectionDropEvent event = name -> ISelectionDropEvent.DRAGGED_OBJECT.equals(name) ? dropped : null;
		AbstractOGLMLEditor editor = new AbstractOGLMLEditor() {
			@Override
			protected Element createReplacement() {
				return serializer.serializeDroppedObject(this, target, event, dropped);
			}

			@Override
			protected void applyReplacement(Element replacement) {
				insertElement(target, replacement);
			}
		};
		if (serializer instanceof IEditorExtender)
			((IEditorExtender) serializer).addAttributesToEditor(editor, target, event);
		if (editor.open(this, "Insert dropped object"))
			panelChanged();
	}

	private void insertElement(ISelectionAcceptor target, Element element) {
		Document document = grid.getDocument();
		if (element.getOwnerDocument() != document)
			element = (Element) document.importNode(element, true);
		Element parent = target.getTargetElement();
		if (parent == null)
			parent = document.getDocumentElement();
		if (parent == document.getDocumentElement() || hasChildElements(parent))
			parent.appendChild(element);
		else
			parent.getParentNode().insertBefore(element, parent.getNextSibling());
	}

	private static boolean hasChildElements(Element element) {
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return true;
		return false;
	}

	private void panelChanged() {
		grid.rebuild();
		grid.markDirty();
		select(null, null);
	}

	/** The glass's selection as the target of inserts and editors. */
	private class Target implements ISelectionAcceptor {
		private final Element element;

		Target(Element element) {
			this.element = element;
		}

		public Document getDocument() {
			return grid.getDocument();
		}

		public IStyledElementContext<Component> getContext() {
			return grid.getContext();
		}

		public Element getTargetElement() {
			return element;
		}
	}
}
