/*
 * Builds the Swing components for the statuscombo OGLML tag, in one of two forms. With grid="true"
 * the tag is rewritten into a "flow" element of "editor" elements and handed back to the context's
 * element factory. Otherwise a SuperStatusPanel is built, owning a tree of ComboStatusIcon nodes
 * parsed from the element. Leaf nodes follow an object in the identifiable-object registry through
 * its IStatusProvider adapter, and parent nodes combine their children's status through a
 * StatusListenerManagerForTreeParent. Each status change recolours the dot and rewrites the
 * tooltip on the Swing event thread, and the panel's popup menu mirrors the tree for revealing
 * objects or opening editors.
 */
package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.connection.util.StringParseUtils;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.swing.AbstractElementFactory;
import com.tallarix.common.util.IMustBeClosed;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;
import com.tallarix.rice.dashboardsuite.editor.IEditableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObjectRegistryListener;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectEvent;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistry;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.dashboardsuite.util.IDisplayNameProvider;
import com.tallarix.rice.dashboardsuite.util.IStatusListener;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;
import com.tallarix.rice.dashboardsuite.util.StatusListenerManagerForTreeParent;
import com.tallarix.swingbean.ui.DotIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xerces.jaxp.DocumentBuilderFactoryImpl;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements the &lt;statuscombo&gt; tag for OGLML.
 */
public class SuperStatusElementFactory extends AbstractElementFactory {
	
	/**
	 * Compared against the element's node name after lower-casing, so the tag is matched
	 * regardless of case.
	 */
	public static final String TAG = "statuscombo";
	
	/**
	 * Maps status levels 0 to 4 to dot colours, using the same mapping as
	 * ComboStatusIcon.statusChanged; any other level keeps the gray passed to the superclass.
	 */
	public static class StatusIcon extends DotIcon {
		
		public StatusIcon(int size, int status) {
			super(size, Color.GRAY);
			switch (status) {
			case 0:
				setColor(Color.GREEN);
				break;
			case 1:
				setColor(Color.YELLOW);
				break;
			case 2:
				setColor(Color.RED);
				break;
			case 3:
				setColor(Color.GRAY);
				break;
			case 4:
				setColor(Color.ORANGE);
				break;
			}
		}
	}

	/**
	 * One node of the status tree: a leaf bound by objectid to a registry object, or a parent
	 * built from nested elements. It acts as an icon, a status source for its parent node, and a
	 * listener on its own provider or children.
	 */
	public static class ComboStatusIcon implements Icon, IMustBeClosed, IStatusListener, IStatusProvider, IDisplayNameProvider {
		/**
		 * Always starts at 16 pixels and is resized by the owner's resize listener; close sets it
		 * to null, and statusChanged and its queued runnable treat null as "closed".
		 */
		DotIcon superDot = new DotIcon(16,Color.GRAY, Color.BLACK);
		private IdentifiableObjectRegistry reg = null;
		private IIdentifiableObjectRegistryListener listener = null;
		/**
		 * Only filled when the element has no objectid attribute; each child is also registered to
		 * report status to this node.
		 */
		private Collection<ComboStatusIcon> subIcons = new LinkedList<ComboStatusIcon>();
		String primaryID;
		/**
		 * The IStatusProvider adapter of the bound registry object, or null while no matching
		 * object has been found.
		 */
		private IStatusProvider statusProvider;
		/**
		 * Holds this node's listeners and computes the combined status of the children for parent
		 * nodes.
		 */
		private StatusListenerManagerForTreeParent statusListenerManager = new StatusListenerManagerForTreeParent(this);
		/**
		 * Null for child nodes, which have no component of their own for tooltips or repainting.
		 */
		JComponent owner;
		private IStyledElementContext context;
		private String nameCache = null;

		public ComboStatusIcon(Element element, IStyledElementContext context, JComponent owner) {
			super();
			// Hands this node to the context for clean-up; close is what removes the registry
			// listener and closes the children.
			context.addElementToCleanUp(this);
			this.context = context;
			this.owner = owner;
			if (owner != null) {
				owner.addComponentListener(new ComponentAdapter() {
					@Override
					public void componentResized(ComponentEvent e) {
						// The dot is kept square at the smaller side, so a 40x24 owner gives a
						// 24x24 dot; a zero side means the owner is not laid out yet and the
						// resize is ignored.
						Dimension size = owner.getSize();
						int dim = Math.min(size.width, size.height);
						if (dim == 0)
							return;
						
						superDot.setIconHeight(dim);
						superDot.setIconWidth(dim);
						// Repaints the whole root pane when the owner has one, otherwise only the
						// owner.
						JRootPane jrp = SwingUtilities.getRootPane(owner);
						if (jrp != null) {
							jrp.repaint();
						} else {
							owner.repaint();
						}
					}
				});
			}
			reg = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry();
			// Rebinds this node whenever the registry adds, renames or closes an object under its
			// primary ID.
			listener = new IIdentifiableObjectRegistryListener() {
				@Override
				public void identifiableObjectAdded(IIdentifiableObject object) {
					if (primaryID != null && primaryID.equals(object.getPrimaryIdentifier())) {
						checkAndAddObject();
					}
				}
				@Override
				public void identifiersChanged(IdentifiableObjectEvent e) {
					
					// Matches both the old and the new identifier, so an object renamed away from
					// primaryID is dropped and one renamed to it is picked up; removing before
					// re-adding ensures only the object now registered under primaryID is
					// followed.
					if (primaryID != null && (primaryID.equals(e.oldPrimaryIdentifier) || primaryID.equals(e.identifiableObject.getPrimaryIdentifier()))) {
						removeObject();
						checkAndAddObject();
					}
				}
				@Override
				public void identifiableObjectClosed(IdentifiableObjectEvent e) {
					// A closed object is handled like a rename: the provider is dropped and the
					// registry is searched again.
					identifiersChanged(e);
				}
			};
			reg.addIdentifiableObjectRegistryListener(listener);
			init(element);
		}
		public String getPrimaryIdentifier() {
			return primaryID;
		}
		protected void removeObject() {
			if (statusProvider != null) {
				// The field is cleared before unsubscribing, and the final statusChanged then
				// makes getStatus fall back to the no-object or children result.
				IStatusProvider status = statusProvider;
				statusProvider = null;
				if (status != null)
					status.removeStatusListener(this);
				statusChanged(null, 0, null);
			}
		}
		/**
		 * Looks up primaryID in the registry and uses the object's payload, or the registry entry
		 * itself when the payload is null. It reaches a TreeObject either directly or through
		 * IAdaptable, then asks that for an IStatusProvider. A refresh is fired whenever a
		 * TreeObject is found, even if it has no status adapter.
		 */
		protected void checkAndAddObject() {
			if (primaryID == null)
				return;
			IIdentifiableObject obj = reg.findIdentifiableObject(primaryID);
			if (obj != null) {
				Object checkObj = obj.getObject();
				if (checkObj == null)
					checkObj = obj;
				TreeObject provider = null;
				if (checkObj instanceof TreeObject)
					provider = (TreeObject) checkObj;
				else if (checkObj instanceof IAdaptable)
					provider = ((IAdaptable) checkObj).getAdapter(TreeObject.class);
				if (provider != null) {
					statusProvider = provider.getAdapter(IStatusProvider.class);
					if (statusProvider != null) {
						statusProvider.addStatusListener(this);
					}
					statusChanged(null, 0, null);
				}
			}
		}
		public boolean hasChildren() {
			if (subIcons.size() > 0)
				return true;
			return false;
		}
		public Collection<ComboStatusIcon> getChildren() {
			return Collections.unmodifiableCollection(subIcons);
		}
		public IStatusProvider getProvider() {
			return statusProvider;
		}
		/**
		 * objectid takes precedence, so nested elements are ignored when it is present. Every
		 * nested element, whatever its tag, becomes a child node with no owner. With neither an
		 * objectid nor children the node stays at status 3 with no provider.
		 */
		protected void init(Element element) {
			nameCache = StringFixerRegistry.getSingleton().fixID(element.getAttribute("name"), context);
			if (element.hasAttribute("objectid")) {
				// Binds at once if the object is already registered; otherwise the registry
				// listener binds it when it appears.
				primaryID = StringFixerRegistry.getSingleton().fixID(element.getAttribute("objectid"), context);
				checkAndAddObject();
			} else if (element.hasChildNodes()) {
				NodeList children = element.getChildNodes();
				for (int i = 0; i < children.getLength(); i++) {
					Node node = children.item(i);
					if (node instanceof Element) {
						ComboStatusIcon icon = new ComboStatusIcon((Element) node, context, null);
						icon.addStatusListener(this);
						subIcons.add(icon);
					}
				}
				// One refresh after all children are attached, so the combined status is computed
				// with the full child list.
				statusChanged(null, 0, null);
			}
		}
		/**
		 * A null registry marks the node as closed, so repeated calls return early. Nulling
		 * superDot also stops any runnable already queued by statusChanged.
		 */
		public void close() {
			if (reg == null) {
				return;
			}
			reg.removeIdentifiableObjectRegistryListener(listener);
			reg = null;
			listener = null;
			superDot = null;
			for (ComboStatusIcon icon : subIcons) {
				icon.close();
			}
			removeObject();
		}
		/**
		 * Called by the bound provider, by child nodes, and internally with a null provider; the
		 * arguments are not used and the status is always re-read through getStatus.
		 */
		@Override
		public void statusChanged(IStatusProvider provider, int statusLevel, String message) {
			if (superDot == null)
				return;
				
			// Leaves, whether bound or still waiting under a primary ID, forward their own status
			// to their listeners, while parent nodes recompute the combined status from their
			// children.
			if (statusProvider != null || (subIcons.size() == 0 && primaryID != null))
				statusListenerManager.fireStatusChanged(this, getStatus(), getStatusMessage());
			else
				statusListenerManager.updateStatus(subIcons.toArray(new IStatusProvider[subIcons.size()]));
			
			// Colour and tooltip updates are posted to the Swing event thread, because status
			// changes can arrive from any thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (superDot == null)
						return;
					int status = getStatus();
					
					if (owner != null) {
						// The tooltip text is coloured with the look-and-feel tooltip foreground,
						// or the owner's foreground when none is defined.
						Color ttColor = UIManager.getDefaults().getColor("ToolTip.foreground");
						if (ttColor == null)
							ttColor = owner.getForeground();
						String message = getStatusMessage();
						// An empty message at status 0 is shown as "Ok"; a null message at any
						// other status clears the tooltip.
						if ((message == null || message.isEmpty()) && status == 0)
							message = "Ok";
						if (message != null) {
							// The first two characters of the formatted colour are dropped, and
							// the rest is left-padded with zeros to the six digits that an HTML
							// colour needs.
							StringBuffer sb = new StringBuffer(StringParseUtils.formatAsHex(ttColor.getRGB(), 6).substring(2));
							while (sb.length() < 6) {
								sb.insert(0, "0");
							}
							// Line breaks become <br/> and spaces become &nbsp;, so the tooltip
							// keeps the message's layout inside the HTML wrapper.
							message = "<html><font color=\"#" + sb.toString() + "\">" + 
									message.trim()
									.replaceAll("\n", "\n<br/>")
									.replace(" ", "&nbsp;") + 
									"</font></html>";
						}
						owner.setToolTipText(message);
					}
					switch (status) {
					case 0:
						superDot.setColor(Color.GREEN);
						break;
					case 3:
						superDot.setColor(Color.GRAY);
						break;
					case 4:
						superDot.setColor(Color.ORANGE);
						break;
					case 1:
						superDot.setColor(Color.YELLOW);
						break;
					case 2:
						superDot.setColor(Color.RED);
						break;
					}
					if (owner != null) {
						owner.repaint();
					}
				}
			});
		}
		public int getIconHeight() {
			return superDot.getIconHeight();
		}
		public int getIconWidth() {
			return superDot.getIconWidth();
		}
		public void paintIcon(Component comp, Graphics gc, int xpos, int ypos) {
			superDot.paintIcon(comp, gc, xpos, ypos);
		}
		/**
		 * A bound provider wins. Without one, a node with no children reports 3, which
		 * getStatusMessage pairs with "Waiting for object..."; a parent node reports the combined
		 * status of its children.
		 */
		@Override
		public int getStatus() {
			if (statusProvider != null)
				return statusProvider.getStatus();
			if (!hasChildren())
				return 3;
			return statusListenerManager.getStatus();
		}
		@Override
		public String getStatusMessage() {
			if (statusProvider != null)
				return statusProvider.getStatusMessage();
			if (!hasChildren())
				return "Waiting for object...";
			return statusListenerManager.getStatusMessage();
		}
		public boolean isStatusSuppressed() {
			return false;
		}
		@Override
		public void addStatusListener(IStatusListener listener) {
			statusListenerManager.addListener(listener);
		}
		@Override
		public void removeStatusListener(IStatusListener listener) {
			statusListenerManager.removeListener(listener);
		}
		/**
		 * Prefers the provider's own display name and falls back to the element's name attribute.
		 */
		@Override
		public String getDisplayName() {
			if (statusProvider instanceof IDisplayNameProvider)
				return ((IDisplayNameProvider) statusProvider).getDisplayName();
			return nameCache;
		}
	}
	/**
	 * A 16x16 panel that paints a ComboStatusIcon centred in it and shows the icon's tree as a
	 * popup menu.
	 */
	public static class SuperStatusPanel extends JPanel{
		private static final long serialVersionUID = 5605989559157357853L;
		
		ComboStatusIcon icon;
		IStyledElementContext context;
		
		public SuperStatusPanel(Element element, IStyledElementContext context) {
			super();
			this.context = context;
			// The panel is the icon's owner, so resizing the panel resizes the dot and status
			// changes update this panel's tooltip.
			icon = new ComboStatusIcon(element, context, this);
			setMinimumSize(new Dimension(16, 16));
			setPreferredSize(new Dimension(16, 16));
			setLayout(new BorderLayout());
			add(new JLabel());
			final JPopupMenu popup = new JPopupMenu();
			
			// The menu is rebuilt from the current tree each time it opens, so labels, icons and
			// enabled states match the latest statuses.
			popup.addPopupMenuListener(new PopupMenuListener() {
				
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
					popup.removeAll();
					if (icon.hasChildren()) {
						for (ComboStatusIcon subIcon : icon.getChildren()) {
							addToPopup(popup, subIcon);
						}
					} else {
						return;
					}
				}
				
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					
					
				}
				
				@Override
				public void popupMenuCanceled(PopupMenuEvent e) {
					
					
				}
			});
			// Initial filling; it is replaced on the first opening by the listener above.
			if (icon.hasChildren()) {
				for (ComboStatusIcon subIcon : icon.getChildren()) {
					addToPopup(popup, subIcon);
				}
			}

			setComponentPopupMenu(popup);
			// A mouse press toggles the popup on any button, in addition to the normal
			// popup-trigger handling of setComponentPopupMenu.
			addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if (getComponentPopupMenu().isShowing())
						getComponentPopupMenu().setVisible(false);
					else
						getComponentPopupMenu().show(SuperStatusPanel.this, e.getX(), e.getY());
					
				}
			});
		}
		/**
		 * Recursively turns a TreeParent's visible children into a menu. Children with visible
		 * children of their own become submenus, labelled with their status when they provide one.
		 * Editable children with an enabled editor become items that open it. Returns null for
		 * non-parents, parents without visible children, or when nothing was added.
		 */
		protected JMenu generateSubMenu(TreeObject provider) {
			boolean subMenuAdded = false;
			if (provider instanceof TreeParent) {
				if (((TreeParent) provider).hasVisibleChildren()) {
					JMenu myMenu = new JMenu();
					for (final TreeObject child : ((TreeParent) provider).getChildren()) {
						boolean childrenAdded = false;
						if (!child.isHidden() && child instanceof TreeParent) {
							if (((TreeParent) child).hasVisibleChildren()) {
								subMenuAdded = true;
								JMenu sub = generateSubMenu((TreeParent) child);
								if (sub != null) {
									childrenAdded = true;
									myMenu.add(sub);
									subMenuAdded = true;
									if (child instanceof IStatusProvider) {
										sub.setText(child.getDisplayName() + ": " + ((IStatusProvider) child).getStatusMessage());
										sub.setIcon(new StatusIcon(16, ((IStatusProvider) child).getStatus()));
									} else {
										sub.setText(child.getDisplayName());
									}
								}
							}
						}
						if (!childrenAdded && !child.isHidden() && child instanceof IEditableObject) {
							if (((IEditableObject) child).isEditorEnabled()) {
								subMenuAdded = true;
								// getText is computed on each read, so the label follows the
								// current status message; the icon is fixed when the item is
								// created.
								JMenuItem item = new JMenuItem() {
									private static final long serialVersionUID = 4317506731760382206L;
									public String getText() {
										if (child instanceof IStatusProvider) {
											return child.getDisplayName() + ": " + ((IStatusProvider) child).getStatusMessage();
										} else {
											return child.getDisplayName();
										}
									}
								};
								if (child instanceof IStatusProvider) {
									item.setIcon(new StatusIcon(16, ((IStatusProvider) child).getStatus()));
								}
								final IEditableObject editObj = (IEditableObject) child;
								item.addActionListener(new ActionListener() {
									
									@Override
									public void actionPerformed(ActionEvent e) {
										// Editor opening runs on the SWT display thread because
										// Swing handles the click. Display state, workbench state
										// and whether the editor is still enabled are checked
										// again when the runnable runs.
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												if (Display.getCurrent().isDisposed() || !PlatformUI.isWorkbenchRunning() || !editObj.isEditorEnabled())
													return;
												IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
												if (win != null) {
													try {
														win.getActivePage().openEditor(editObj.getEditorInput(), editObj.getEditorID(), true);
													} catch (PartInitException e) {
														e.printStackTrace();
													}
												}
											}
										});
										
									}
								});
								myMenu.add(item);
							}
						} 
						
					}
					if (subMenuAdded)
						return myMenu;
				}
			}
			return null;
		}
		/**
		 * menu must be a JPopupMenu or a JMenu; anything else causes nodes to be built but not
		 * attached. Parent nodes become submenus filled recursively. A leaf whose provider is a
		 * TreeParent with visible children gets a generated submenu. Any other leaf, or one whose
		 * generated submenu is null, becomes a single item.
		 */
		protected void addToPopup(final Object menu, final ComboStatusIcon icon) {
			if (icon.hasChildren()) {
				JMenu subMenu = new JMenu();
				subMenu.setIcon(icon);
				subMenu.setText(icon.getDisplayName());
				for (ComboStatusIcon subIcon : icon.getChildren()) {
					addToPopup(subMenu, subIcon);
				}
				if (menu instanceof JPopupMenu)
					((JPopupMenu) menu).add(subMenu);
				else if (menu instanceof JMenu)
					((JMenu) menu).add(subMenu);
			} else {
				// A provider with visible children gets a submenu built from its tree.
				if (icon.getProvider() instanceof TreeParent) {
					if (((TreeParent) icon.getProvider()).hasVisibleChildren()) {
						JMenu subMenu = generateSubMenu((TreeParent) icon.getProvider());
						if (subMenu != null) {
							subMenu.setIcon(icon);
							subMenu.setText(icon.getDisplayName() + ": " + icon.getStatusMessage());
							if (menu instanceof JPopupMenu) {
								((JPopupMenu) menu).add(subMenu);
							}else if (menu instanceof JMenu) {
								((JMenu) menu).add(subMenu);
							}
							return;
						}
						
					}
				}
				JMenuItem item = new JMenuItem() {
					private static final long serialVersionUID = 4317506731760382206L;
					
					public String getText() {
						return icon.getDisplayName() + ": " + icon.getStatusMessage();
					}
				};
				// Status 3 is the no-object state, so there is nothing to reveal yet.
				if (icon.getStatus() == 3) {
					item.setEnabled(false);
				}
				item.setIcon(icon);
				item.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						try {
							// Reveals the elements tied to this leaf's primary ID; a reveal
							// failure is ignored.
							ExternalRevealElementFactory.revealElements(icon.getPrimaryIdentifier(), context);
						} catch (OGLMLException e1) {
						}
						
					}
				});
				if (menu instanceof JPopupMenu)
					((JPopupMenu) menu).add(item);
				else if (menu instanceof JMenu)
					((JMenu) menu).add(item);
			}
		}
		
		@Override
		protected void paintComponent(Graphics g) {
			super.paintComponent(g);
			if (getWidth() == 0 || getHeight() == 0)
				return;
			// Centres the icon, so a 40x24 panel with a 24x24 dot paints it at x 8, y 0.
			int xOffset = (getWidth() - icon.getIconWidth()) / 2;
			int yOffset = (getHeight() - icon.getIconHeight()) / 2;
			icon.paintIcon(this, g, xOffset, yOffset);
		}
		
	}

	/**
	 * Walks depth-first from check and appends one editor element to addTo for each element that
	 * has an objectid, including check itself. Each editor uses the summary template at 400x250.
	 * Elements with an objectid are not descended into.
	 */
	protected void scanForChildren(Element addTo, Element check, IStyledElementContext ctx) {
		if (check == null)
			return;
		
		if (check.hasAttribute("objectid")) {
			Element newElement = addTo.getOwnerDocument().createElement("editor");
			newElement.setAttribute("objectid", StringFixerRegistry.getSingleton().fixID(check.getAttribute("objectid"), ctx));
			newElement.setAttribute("template", "summary");
			newElement.setAttribute("width", "400");
			newElement.setAttribute("height", "250");
			addTo.appendChild(newElement);
		} else if (check.hasChildNodes()) {
			NodeList children = check.getChildNodes();

			for (int i = 0; i < children.getLength(); i++) {
				Node node = children.item(i);
				if (node instanceof Element) {
					scanForChildren(addTo, (Element) node, ctx);
				}
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.tallarix.common.oglml.elementfactories.swing.AbstractElementFactory#getStyledElement(org.w3c.dom.Element, com.tallarix.common.oglml.context.IStyledElementContext)
	 */
	@Override
	public Component[] getStyledElement(Element element, IStyledElementContext<Component> context) throws OGLMLException {
		final String nodeType = element.getNodeName().toLowerCase();

		if (!TAG.equals(nodeType))
			return null;
		
		// Grid mode replaces the status dot with one summary editor per referenced object, laid
		// out in a scrolling flow aligned west.
		if ("true".equals(element.getAttribute("grid"))) {
			// Create new layout, just put summary and status items into a flow layout.
			
			try {
				// The Xerces factory is requested by class name with that class's own loader,
				// rather than through the default JAXP lookup.
				DocumentBuilderFactory factory = 
				    DocumentBuilderFactoryImpl.newInstance("org.apache.xerces.jaxp.DocumentBuilderFactoryImpl", 
				    		DocumentBuilderFactoryImpl.class.getClassLoader());
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document newDoc = builder.newDocument();
				Element gridElement = newDoc.createElement("flow");
				gridElement.setAttribute("align", "west");
				gridElement.setAttribute("scroll", "true");
				element.getOwnerDocument().createElement("tr");

				// Editor elements are created in the new document, because
				// addTo.getOwnerDocument() is newDoc.
				scanForChildren(gridElement, element, context);
				Component[] retComps = context.getOglmlElementFactory().getStyledElement(gridElement, context);
				fixComponentStyle(element, context, retComps);
				return retComps;
			} catch (Exception ex) {
				throw new OGLMLException(ex);
			}
		}
		
		
		Component retComp = new SuperStatusPanel(element, context);
		// The name label is added unless showlabel is "false". The panel takes all extra space in
		// column 0, and the label keeps its natural size west of column 1.
		if (element.hasAttribute("name") && !"false".equals(element.getAttribute("showlabel"))) {
			JPanel retPanel = new JPanel(new GridBagLayout());
			retPanel.add(retComp, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			retPanel.add(new JLabel(StringFixerRegistry.getSingleton().fixID(element.getAttribute("name"), context)), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
			retComp = retPanel;
		}
		
		// Styling is applied to the outermost component returned, which is the wrapper panel when
		// a label was added.
		fixComponentStyle(element, context, retComp);
		return new Component[] {retComp};
	}

	
	
}
