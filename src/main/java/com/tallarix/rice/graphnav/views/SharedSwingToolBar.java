/*
 * Keeps one floating Swing toolbar dialog per workbench page and shows the toolbar of the last
 * activated custom panel editor. Each ViewToolbar builds an undecorated JDialog on demand, holding
 * a draggable header and its button panel, and joins its page's shared instance through showView,
 * which runs on the SWT display thread. The shared instance listens to part events: activation
 * records the editor and calls setActiveToolbar on the Swing event thread, while deactivation or
 * closing hides that part's toolbar. The dialog goes to a location saved on the editor, or else
 * just left of the grid panel, and focus is then handed back to the grid glass or the SWT shell.
 * When the last toolbar is removed, the instance detaches its listener and leaves the static page
 * map.
 */
package com.tallarix.rice.graphnav.views;

import com.tallarix.common.graphnav.ui.AbstractGlassToolbar;
import com.tallarix.common.graphnav.ui.GridGlass;
import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.lnf.UIUtils;
import com.tallarix.common.lnf.rice.util.SWTSwingFriendlyFrame;
import com.tallarix.common.lnf.rice.util.integration.Platform;
import com.tallarix.rice.graphnav.CustomPanelEditorUI;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.IWorkbenchWindow;

public class SharedSwingToolBar {
	/**
	 * Static, unsynchronized map from page to its shared instance; getForPart adds entries only
	 * when create is true, and dispose removes them.
	 */
	private static Map<IWorkbenchPage, SharedSwingToolBar> pageMap = new HashMap<IWorkbenchPage, SharedSwingToolBar>();
	
	/**
	 * Get the shared swing toolbar instance for the specified part. This is null if no part is given, if the part
	 * has no page, or if none exists yet and {@code create} is false.
	 * @param part
	 * @param create whether to create the toolbar for the part's page if none exists yet
	 * @return
	 */
	public static SharedSwingToolBar getForPart(IWorkbenchPart part, boolean create) {
		if (part == null)
			return null;
		IWorkbenchPage page = part.getSite().getPage();
		if (page == null)
			return null;
		SharedSwingToolBar toolbar = pageMap.get(page);
		if (toolbar == null && create) {
			toolbar = new SharedSwingToolBar(page);
			pageMap.put(page, toolbar);
		}
		return toolbar;
	}
	
	public static class ViewToolbar extends AbstractGlassToolbar {
		
		/**
		 * Built by getDialog only while the glass is showing; close disposes it and clears this
		 * field.
		 */
		JDialog myDialog = null;
		/**
		 * The page instance this toolbar is registered with; showView sets it and hideView clears
		 * it.
		 */
		SharedSwingToolBar view = null;
		/**
		 * Key under which the view's map holds this toolbar; removeToolbar reads it through
		 * getPart to find the entry.
		 */
		private IWorkbenchPart part = null;

		@Override
		public void close() {
			super.close();
			JDialog d = myDialog;
			if (d != null) {
				// The location is saved before disposal so the editor keeps it for the next
				// dialog.
				savePosition();
				d.dispose();
				myDialog = null;
			}
		}
		
		protected void savePosition() {
			if (myDialog != null) {
				CustomPanelEditorUI editor = CustomPanelEditorUI.getEditor(getGlass());
				if (editor != null)
					editor.setSwingToolbarLocation(myDialog.getLocation());
			}
		}
		
		protected JDialog getDialog() {
			GridGlass glass = getGlass();
			// With no dialog yet and a missing or closed glass this returns null, but a dialog
			// that already exists is still returned, so removeToolbar can dispose it.
			if (myDialog == null && (glass == null || glass.isClosed()))
				return null;
			// A glass that exists but is not showing also yields null here, and no dialog is
			// built.
			if ((myDialog == null) && (getGlass().isShowing())) {
				myDialog = new JDialog(SwingUtilities.getWindowAncestor(getGlass()));
				myDialog.setName("Toolbar: " + getGlass().getName());
				myDialog.getContentPane().setLayout(new GridBagLayout());
				
				// The button panel goes in row 1 with a 10-pixel top gap; the header panel is
				// added in row 0 above it.
				myDialog.getContentPane().add(getButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(10, 0, 0, 0), 0, 0));
				if (Platform.isOSX() ||
					Platform.isGtk())
					myDialog.setAlwaysOnTop(true);
				myDialog.setUndecorated(true);
				SharedSwingToolBarHeaderPanel toolBarHeaderPanel = new SharedSwingToolBarHeaderPanel(this);
				myDialog.getContentPane().add(toolBarHeaderPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

				// Dragging the header panel moves the dialog and remembers the new location
				MouseAdapter adapter = new MouseAdapter() {
					private Point pressPoint = null;
					
					@Override
					public void mouseDragged(MouseEvent e) {
						// A drag with no dialog showing only hides the toolbar; nothing is moved.
						if (myDialog == null || !myDialog.isShowing()) {
							hideDialog();
							return;
						}
						// If no press was recorded, the first drag event only records the start
						// point in screen coordinates.
						if (pressPoint == null) {
							pressPoint = e.getPoint();
							SwingUtilities.convertPointToScreen(pressPoint, e.getComponent());
						} else {
							Point oldLocation = myDialog.getLocation();
							Point newPoint = e.getPoint();
							SwingUtilities.convertPointToScreen(newPoint, e.getComponent());
							// Moves by the screen delta since the last event: press at (100,50),
							// drag to (112,47) and a dialog at (300,200) moves to (312,197); the
							// new point then becomes the reference, so each event adds only its
							// own delta.
							myDialog.setLocation(oldLocation.x + (newPoint.x - pressPoint.x),
												 oldLocation.y + (newPoint.y - pressPoint.y));
							CustomPanelEditorUI editor = CustomPanelEditorUI.getEditor(getGlass());
							if (editor != null)
								editor.setSwingToolbarLocation(myDialog.getLocation());
							pressPoint = newPoint;
						}
					}
						
					@Override
					public void mousePressed(MouseEvent e) {
						pressPoint = e.getPoint();
						SwingUtilities.convertPointToScreen(pressPoint, e.getComponent());
						view.reassertFocusLater(ViewToolbar.this);
					}
				};
				
				myDialog.addWindowListener(new WindowAdapter() {
					@Override
					public void windowActivated(WindowEvent e) {
						// The null check is needed because hideView can clear view while the
						// dialog still exists.
						if (view != null)
							view.reassertFocusLater(ViewToolbar.this);
					}
				});
				toolBarHeaderPanel.addMouseMotionListener(adapter);
				toolBarHeaderPanel.addMouseListener(adapter);

				UIUtils.formatInsetJPanel(myDialog.getContentPane());
				((JComponent) myDialog.getContentPane()).setOpaque(true);
			}
			return myDialog;
		}
		
		public void showDialog() {
			GridGlass glass = getGlass();
			if (glass == null || !glass.isShowing() || !glass.shouldToolbarShow())
				return;
			
			// Do not order here, just make it so that the view is the active swing toolbar.
			// "view.setActiveToolbar" will take care of the actual showing of the dialog...
			showView();
		}
		
		public void hideDialog() {
			hideView();
		}
		
		public IWorkbenchPart getPart() {
			return part;
		}

		public void hideView() {
			// Off the SWT UI thread Display.getCurrent() is null, so the call reposts itself to
			// the display thread and returns.
			if (view != null && (Display.getCurrent() == null)) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						hideView();
					}
				});
				return;
			}
			if (view != null) {
				// removeToolbar clears the active flag and may dispose the shared instance; view
				// and part are cleared afterwards.
				view.removeToolbar(this);
				view = null;
				part = null;
			}
		}

		public void showView() {
			if (Display.getCurrent() == null) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						showView();
					}
				});
				return;
			}
			CustomPanelEditorUI editor = CustomPanelEditorUI.getEditor(getGlass());
			if (editor == null)
				return;
			SharedSwingToolBar oldView = view;
			// The editor is the part, so the toolbar joins the shared instance of the editor's
			// page, which is created if needed.
			view = SharedSwingToolBar.getForPart(editor, true);
			// Registration changes only when the page instance changed, and the toolbar is removed
			// from the old instance first.
			if (oldView != view) {
				if (oldView != null)
					oldView.removeToolbar(this);
				view.addToolbar(editor, this);
				this.part = editor;
			}
			// setActiveToolbar ignores this unless the editor is the part the listener last
			// recorded as active.
			view.setActiveToolbar(part);
		}
		
		@Override
		public void setActiveTarget(ISelectionAcceptor ctx) {
			super.setActiveTarget(ctx);
			
			if (getButtonPanel().isShowing()) {
				// NOTE: without this, the layout may not be done, and the dialog would be sized off a stale layout.
				SwingUtilities.getRoot(getButtonPanel()).validate();
				// Repositions only a visible, registered dialog; updateActivePosition further
				// ignores toolbars that are not active.
				if ((view != null) && (myDialog != null) && myDialog.isVisible()) {
					if (Platform.isGtk()) // NOTE: on GTK, save the position whenever the dialog is repositioned
						savePosition();
					view.updateActivePosition(this, SWTSwingFriendlyFrame.getLocationOnScreen(getGlass()));
				}
			}
		}
		
		public boolean hasFocus() {
			if (myDialog != null &&
				myDialog.isActive())
				return true;
			return false;
		}
	}
		
	/**
	 * Synchronized because setActiveToolbar reads it on the Swing event thread while showView and
	 * hideView change it on the SWT thread.
	 */
	private Map<IWorkbenchPart, ViewToolbar> toolbars = Collections.synchronizedMap(new HashMap<IWorkbenchPart, ViewToolbar>());
	private ViewToolbar activeToolbar;
	private IPartListener partListener;
	private IWorkbenchPage page;
	/**
	 * Last custom panel editor activated on the page, or the page's active part when the listener
	 * was created.
	 */
	private IWorkbenchPart activeWorkbenchPart = null;

	public SharedSwingToolBar(IWorkbenchPage page) {
		this.page = page;
	}
	
	public void addToolbar(IWorkbenchPart part, final ViewToolbar toolbar) {
		toolbars.put(part, toolbar);
		// The first registration installs the part listener.
		if (partListener == null)
			createPartControl();
	}
	
	public void removeToolbar(ViewToolbar toolbar) {
		boolean wasActive = false;
		synchronized (this) {
			if (activeToolbar == toolbar) {
				activeToolbar = null;
				wasActive = true;
			}
		}
		IWorkbenchPart part = toolbar.getPart();
		if (part != null)
			toolbars.remove(part);
		// Once the last toolbar leaves, dispose drops this instance from the page map, so a later
		// getForPart creates a fresh one.
		if (toolbars.isEmpty()) {
			dispose();
		}
		// Only the active toolbar's dialog is disposed here, on the Swing thread.
		if (wasActive)
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					JDialog dialog = toolbar.getDialog();
					if (dialog != null)
						dialog.dispose();
				}
				
			});
	}
	
	public ViewToolbar getActiveToolbar() {
		return activeToolbar;
	}
	
	public void setActiveToolbar(final IWorkbenchPart part) {
		// Only a custom panel editor that is the recorded active part may take over.
		if (!(part instanceof CustomPanelEditorUI) ||
			(part != activeWorkbenchPart))
			return;
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setActiveToolbar(part);
				} 
			});
			return;
		}
		GridPanel panel = ((CustomPanelEditorUI) part).getGrid();
		if (panel == null)
			return;
		GridGlass glass = GridGlass.getGridGlass(panel.getRootPane());
		if (glass == null)
			return;
		ViewToolbar toolbar = toolbars.get(part);
		// The dialog is only built while the glass is showing; until then the toolbar does not
		// take over, so a later activation shows it.
		if (toolbar == null || toolbar.getDialog() == null)
			return;
		
		ViewToolbar oldToolbar = null;
		synchronized (this) {
			// Already active: focus is reasserted and nothing is moved.
			if (activeToolbar == toolbar) {
				reassertFocusLater(activeToolbar);
				return;
			}
			oldToolbar = activeToolbar;
			activeToolbar = toolbar;
		}
		// getDialog is non-null here, as checked above.
		if (!toolbar.getDialog().isVisible()) {		// The toolbar is not actually visible at the moment
			toolbar.getDialog().setVisible(true);
		}

		toolbar.getButtonPanel().setOpaque(true);
		updateActivePosition(toolbar, SWTSwingFriendlyFrame.getLocationOnScreen(glass));
		
		// NOTE: the new toolbar is positioned before the previous one is hidden
		if ((oldToolbar != null) &&
			(oldToolbar.getDialog() != null) && oldToolbar.getDialog().isVisible()) {
			// The new toolbar is already shown and placed; the old one saves its location before
			// hiding so it reopens there.
			oldToolbar.savePosition();
			oldToolbar.getDialog().setVisible(false);
		}		
	}

	public void updateActivePosition(ViewToolbar toolbar, Point gridPanelLocation) {
		synchronized (this) {
			if (toolbar != activeToolbar)
				return;
		}
			
		JDialog dialog = toolbar.getDialog();
		if (dialog == null || !dialog.isVisible())
			return;
		// Packing first makes the width current before the left-of-grid placement uses it.
		dialog.pack();
		IWorkbenchPart part = toolbar.getPart();
		Point locationToUse = null;
		if (part instanceof CustomPanelEditorUI)
			locationToUse = ((CustomPanelEditorUI) part).getSwingToolbarLocation();
		if (locationToUse == null) {
			// No saved location: place the dialog left of the grid panel, kept within the combined screen bounds
			Rectangle unionRect = new Rectangle(0, 0, 0, 0);
			for (GraphicsDevice dev : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices())
				unionRect = unionRect.union(dev.getDefaultConfiguration().getBounds());
			// The union starts from a zero rectangle at the origin, so it always includes (0,0).
			// Grid at (500,300) with a 120-wide dialog gives (380,300); grid at (50,300) gives
			// -70, clamped to the union's left edge.
			dialog.setLocation(Math.max(unionRect.x, gridPanelLocation.x - dialog.getBounds().width), Math.max(unionRect.y, gridPanelLocation.y));
		} else
			dialog.setLocation(locationToUse);
		reassertFocusLater(activeToolbar);
	}

	public void reassertFocusLater(final ViewToolbar toolbar) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				reassertFocus(toolbar);
			}
		});
	}
	
	private void reassertFocus(final ViewToolbar toolbar) {
		// A request queued for a toolbar that is no longer active is dropped.
		if (activeToolbar != toolbar ||
			toolbar == null || toolbar.getGlass() == null)
			return;
		
		// We have to reassert in the event queue, and the active shell doesn't
		// transfer focus in native Swing applications in some cases (or on some LnF's).
		Window glassWindow = SwingUtilities.getWindowAncestor(toolbar.getGlass());
		// If the glass window is showing but inactive, the SWT shell is activated; otherwise the
		// glass takes focus directly.
		if (glassWindow != null &&
			glassWindow.isShowing() &&
			!glassWindow.isActive())
			activateSWT(toolbar, glassWindow);
		else {
			toolbar.getGlass().requestFocus();
		}
	}

	private void activateSWT(final ViewToolbar toolbar, Window glassWindow) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Only activate the shell when no shell is currently active
				if (Display.getCurrent().getActiveShell() == null) {
					Shell shell = getShell(toolbar);
					if (shell != null) {
						shell.setActive();
					}
				}
			}
		});
	}

	private Shell getShell(ViewToolbar toolbar) {
		// Returns a shell only while the toolbar is active, its part is the page's active part,
		// and that page is the window's active page.
		if (toolbar == null ||
			toolbar != activeToolbar)
			return null;
		IWorkbenchPart part = toolbar.getPart();
		if (part == null)
			return null;
		IWorkbenchPartSite site = part.getSite();
		if (site == null)
			return null;
		IWorkbenchPage page = site.getPage();
		if (page == null ||
			page.getActivePart() != part)
			return null;
		IWorkbenchWindow window = page.getWorkbenchWindow();
		if (window != null &&
			window.getActivePage() == page)
			return window.getShell();
		return null;
	}

	public void createPartControl() {
		if (partListener != null)
			return;
		synchronized (this) {
			// Seeding the active part lets setActiveToolbar work before any activation event
			// arrives.
			activeWorkbenchPart = page.getActivePart();
		}
		partListener = new IPartListener() {
			
			@Override
			public void partOpened(IWorkbenchPart part) {
			}
			
			@Override
			public void partDeactivated(IWorkbenchPart part) {
				// hideDialog unregisters the toolbar through hideView; the next showView registers
				// it again.
				ViewToolbar tb = toolbars.get(part);
				if (tb != null)
					tb.hideDialog();
			}
			
			@Override
			public void partClosed(IWorkbenchPart part) {				
				ViewToolbar tb = toolbars.get(part);
				if (tb != null)
					tb.hideDialog();
			}
			
			@Override
			public void partBroughtToTop(IWorkbenchPart part) {
			}
			
			@Override
			public void partActivated(IWorkbenchPart part) {
				// Other parts do not change activeWorkbenchPart, so activating them leaves the
				// last editor recorded.
				if (part instanceof CustomPanelEditorUI) {
					synchronized (SharedSwingToolBar.this) {
						activeWorkbenchPart = part;
					}
					setActiveToolbar(part);
				}
			}
		};
		page.addPartListener(partListener);
	}
	
	protected void disposeAWTInEDT() {
	}

	public void dispose() {
		synchronized (this) {
			activeToolbar = null;
		}
		// Clearing partListener and page below makes any later dispose a no-op.
		if (partListener != null &&
			page != null) {
			pageMap.remove(page);
			page.removePartListener(partListener);
			partListener = null;
			page = null;	// Clear this, so a later dispose won't try to dispose again
		}
	}
}
