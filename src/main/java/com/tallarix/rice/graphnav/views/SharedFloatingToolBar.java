/*
 * Keeps one floating SWT tool shell per workbench page, holding an embedded Swing frame that shows
 * the button panel of the active custom panel editor. A ViewToolbar registers through getForPart
 * and addToolbar when shown, and the first registration builds the shell. Part activation and
 * showView switch activeToolbar, swap its button panel into the holder, and then size and place
 * the shell through updateActivePosition. SWT work is re-posted to the display thread and Swing
 * work to the event dispatch thread, and activeToolbar is mostly touched under the instance lock.
 * Removing the last toolbar, or disposing the shell, unregisters the page and releases the frame
 * and shell.
 */
package com.tallarix.rice.graphnav.views;

import com.tallarix.common.graphnav.ui.AbstractGlassToolbar;
import com.tallarix.common.graphnav.ui.GridGlass;
import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.lnf.rice.util.SWTSwingFriendlyFrame;
import com.tallarix.rice.graphnav.CustomPanelEditorUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class SharedFloatingToolBar {
	/**
	 * Entries are added by getForPart and removed by dispose.
	 */
	private static Map<IWorkbenchPage, SharedFloatingToolBar> pageMap = new HashMap<IWorkbenchPage, SharedFloatingToolBar>();
	/**
	 * Returns null for a null part, a part whose site has no page, or a missing entry when create
	 * is false.
	 */
	public static SharedFloatingToolBar getForPart(IWorkbenchPart part, boolean create) {
		if (part == null) return null;
		IWorkbenchPage page = part.getSite().getPage();
		if (page == null) return null;
		SharedFloatingToolBar toolbar = pageMap.get(page);
		if (toolbar == null && create == true) {
			toolbar = new SharedFloatingToolBar(page);
			pageMap.put(page, toolbar); //a corresponding remove happens at the dispose call when all users are removed
		}
		return toolbar;
	}// getForPart
	
	/**
	 * Per-editor toolbar that attaches to the shared shell of its editor's page while shown; view
	 * and part stay null while it is hidden.
	 */
	public static class ViewToolbar extends AbstractGlassToolbar {
		private SharedFloatingToolBar view = null;
		private IWorkbenchPart part = null;
		public void showDialog() {
			// When the glass is not showing or declines the toolbar, nothing happens, and an
			// already shown toolbar is not hidden.
			if (getGlass().isShowing() && getGlass().shouldToolbarShow()) {
				showView();
			}
		}// showDialog

		public void hideDialog() {
			hideView();
		}// hideDialog
		
		public IWorkbenchPart getPart() {
			return part;
		}// getPart
		
		public void hideView() {
			// Off the display thread there is no current display, so the call re-posts itself
			// asynchronously and returns; the work itself runs only on the display thread.
			if (Display.getCurrent() == null) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override public void run() {
						hideView();
					}
				});
				return;
			}
			if (view == null) return; //if we're already hidden, nothing to do here
			// Detaching may dispose the whole shared shell if this was the page's last toolbar.
			view.removeToolbar(this);
			view = null;
			part = null;
		}// hideView

		public void showView() {
			if (Display.getCurrent() == null) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override public void run() {
						showView();
					}
				});
				return;
			}

			// Nothing changes without an owning editor. If the page's shared toolbar differs from
			// the one held before, this toolbar leaves the old one and registers with the new one.
			CustomPanelEditorUI editor = CustomPanelEditorUI.getEditor(getGlass());
			if (editor != null) {
				SharedFloatingToolBar oldView = view;
				view = getForPart(editor, true);
				if (oldView != view) {
					if (oldView != null) {
						oldView.removeToolbar(this);
					}
					
					view.addToolbar(editor, this);
					part = editor;
				}// if
				
				// Runs even when already registered, so a reshown editor becomes active again;
				// setActiveToolbar returns early if it already is.
				view.setActiveToolbar(part);
			}// if
		}// showView

		@Override public void setActiveTarget(ISelectionAcceptor ctx) {
			super.setActiveTarget(ctx);
			
			// A new target can change the button panel's preferred size, so the Swing root is
			// validated before the shell is resized from that size.
			if (getButtonPanel().isShowing()) {
				SwingUtilities.getRoot(getButtonPanel()).validate();
				if (view != null) { //repost the update with valid size
					// The root pane's "SWT.Component" client property is cast to the SWT control
					// that updateActivePosition places the shell beside.
					view.updateActivePosition(this, (Control) SwingUtilities.getRootPane(getGlass()).getClientProperty("SWT.Component"), getButtonPanel().getPreferredSize());
				}
				
			}// if
		}// setActiveTarget
		
		public boolean hasFocus() {
			// Each link in the chain is null-checked; true only when the embedded AWT frame exists
			// and is the active window.
			if (view != null && view.getFrame() != null && view.getFrame().getFrame() != null && view.getFrame().getFrame().isActive()) {
				return true;
			}
			return false;
		}// hasFocus
	}// ViewToolbar

	
	/**
	 * Synchronized because it is written on the SWT display thread and read on the Swing event
	 * thread in setActiveToolbar.
	 */
	private Map<IWorkbenchPart, ViewToolbar> toolbars = Collections.synchronizedMap(new HashMap<IWorkbenchPart, ViewToolbar>());
	private ViewToolbar activeToolbar;
	private SWTSwingFriendlyFrame swingFrame;
	private IPartListener partListener;
	private JPanel holder = null;
	private IWorkbenchPage page;
	/**
	 * Null until createPartControl runs; a non-null value means the shell and frame have been
	 * built.
	 */
	private Shell tbShell;
	/**
	 * Mouse position inside the label at press; non-null only while a drag is in progress.
	 */
	private Point dragStartPoint = null;
	
	public SharedFloatingToolBar(IWorkbenchPage page) {
		this.page = page;
	}// ctor

	public void addToolbar(IWorkbenchPart part, ViewToolbar toolbar) {
		// A second toolbar for the same part replaces the first, and only the first registration
		// builds the shell.
		toolbars.put(part, toolbar);
		if (tbShell == null) {
			createPartControl();
		}
	}// addToolbar
	public void removeToolbar(ViewToolbar toolbar) {
		boolean wasActive = false;
		// Clearing activeToolbar under the lock first keeps listeners and updateActivePosition
		// from acting on a toolbar being removed.
		synchronized (this) {
			if (activeToolbar == toolbar) {
				activeToolbar = null;
				wasActive = true;
			}
		}
		
		// Read before hideView clears part, since hideView calls this method first.
		IWorkbenchPart part = toolbar.getPart();
		if (part != null)
			toolbars.remove(part);
		
		// With toolbars left, the shell is only hidden if it showed the removed toolbar;
		// updateActivePosition makes it visible again when another becomes active.
		if (toolbars.isEmpty()) {
			dispose();
		}
		else {
			if (wasActive) {
				tbShell.setVisible(false);
			}
		}
		
	}// removeToolbar
	
	/**
	 * Runs from the frame callback in createPartControl, once the AWT side exists; it builds the
	 * holder and fills it with the active toolbar if there is one.
	 */
	public void createSwingPartControl() throws ParserConfigurationException {
		swingFrame.getContentPane().setLayout(new BorderLayout());
		
		swingFrame.getFrame().addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				// Activating the AWT frame gives focus back to the active editor, with the lookup
				// and setFocus posted to the SWT display thread.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						ViewToolbar toolbar = null; 
						synchronized (SharedFloatingToolBar.this) {
							toolbar = activeToolbar;
						}
						if (toolbar != null && toolbar.getPart() instanceof CustomPanelEditorUI) {
							((CustomPanelEditorUI) toolbar.getPart()).setFocus();
						}
					}
				});
			}
		});
		
		holder = new JPanel(new BorderLayout());
		swingFrame.getContentPane().add(holder, BorderLayout.CENTER);
		ViewToolbar toolbar = null;
		synchronized (this) {
			// With no active toolbar yet the holder stays empty; a later setActiveToolbar fills
			// it, because holder is now non-null.
			if (activeToolbar == null) return;
			toolbar = activeToolbar;
		}
		if (toolbar != null) {
			holder.removeAll();
			holder.add(toolbar.getButtonPanel(), BorderLayout.CENTER);
			
			updateActivePosition(toolbar, (Control)SwingUtilities.getRootPane(toolbar.getGlass()).getClientProperty("SWT.Component"), toolbar.getButtonPanel().getPreferredSize());
		}
	}// createSwingPartControl
	
	public ViewToolbar getActiveToolbar() {
		return activeToolbar;
	}// getActiveToolbar

	
	public void setActiveToolbar(IWorkbenchPart part) {
		if (!(part instanceof CustomPanelEditorUI)) return;
		// All holder changes happen on the Swing event thread; other callers re-post and return.
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					setActiveToolbar(part);
				}
			});
			return;
		}
		
		// Stops silently if the editor has no grid, its root pane has no grid glass, or the part
		// never registered a toolbar.
		GridPanel panel = ((CustomPanelEditorUI)part).getGrid();
		if (panel == null) return;
		GridGlass glass = GridGlass.getGridGlass(panel.getRootPane());
		if (glass == null) return;
		
		ViewToolbar toolbar = toolbars.get(part);
		if (toolbar == null) return;
		
		synchronized (this) {
			// Returning when already active skips a redundant relayout on repeated activations.
			if (activeToolbar == toolbar) {
			    return;
			}
			activeToolbar = toolbar;
		}
		
		// Before the frame callback has run, holder is null; the toolbar is still recorded as
		// active so createSwingPartControl picks it up.
		if (holder != null) {
			holder.removeAll();
			holder.add(toolbar.getButtonPanel(), BorderLayout.CENTER);
			swingFrame.getFrame().validate();
			updateActivePosition(toolbar, (Control)SwingUtilities.getRootPane(toolbar.getGlass()).getClientProperty("SWT.Component"), toolbar.getButtonPanel().getPreferredSize());
		}
	}// setActiveToolbar
	
	public void updateActivePosition(final ViewToolbar toolbar, final Control embeddedFrameHolder, final Dimension toolbarPreferredSize) {
		synchronized (this) {
			// Only the active toolbar may move or resize the shell; calls for any other toolbar
			// are ignored.
			if (toolbar != activeToolbar) return;
		}
		
		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() {
				@Override public void run() {
					updateActivePosition(toolbar, embeddedFrameHolder, toolbarPreferredSize);
				}
			});
			return;
		}
		if ((tbShell == null) || tbShell.isDisposed() || (toolbar.getPart() == null)) return;

		
		Rectangle bounds = tbShell.getBounds();
		Rectangle area = tbShell.getClientArea();
		// The top trim adds the frame composite's y offset, the space taken by the label above it.
		// Example: bounds 120x90, client area 116x70 and composite at y 18 give trimTop 38 and
		// trimSides 4, so a 100x40 panel yields a 104x78 shell.
		int trimTop = bounds.height - area.height + swingFrame.getComposite().getLocation().y;
		int trimSides = bounds.width - area.width;
	
		tbShell.setSize(toolbarPreferredSize.width + trimSides, toolbarPreferredSize.height + trimTop);
	
		IWorkbenchPart part = toolbar.getPart();
		Point locationToUse = null;
		// A location saved on the editor wins; otherwise the shell's right edge is put at the
		// embedding control's left edge.
		if (part instanceof CustomPanelEditorUI)
			locationToUse = ((CustomPanelEditorUI)part).getToolbarLocation();
		if (locationToUse == null) {
			Point pt = embeddedFrameHolder.getLocation();
			// Mapping to a null control converts from the parent's coordinates to display
			// coordinates.
			pt = Display.getCurrent().map(embeddedFrameHolder.getParent(), null, pt);
			tbShell.setLocation(pt.x - tbShell.getBounds().width, pt.y);
		}
		else {
			tbShell.setLocation(locationToUse);
		}
		// On the transition to visible, the Swing root pane is revalidated on the event thread so
		// the frame lays out at the new size.
		if (tbShell.isVisible() == false) {
			tbShell.setVisible(true);
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					if (swingFrame != null && swingFrame.getFrame().isShowing()) //if we're disposing this frame might not be showing
						swingFrame.getRootPane().validate();
				}
			});
		}
		// Reactivates the workbench window after the shell is sized and placed.
		Display.getCurrent().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (page != null && !page.getWorkbenchWindow().getShell().isDisposed())
					page.getWorkbenchWindow().getShell().setActive();
 			}
		});
	}// updateActivePosition
	
	
	public void createPartControl() {
		if (tbShell != null) return;

		partListener = new IPartListener() {
			// Only activation is handled: switching to another custom panel editor swaps the shown
			// toolbar.
			@Override public void partActivated(IWorkbenchPart part) {
				if (part instanceof CustomPanelEditorUI) {
					setActiveToolbar(part);
				}
			}
			@Override public void partBroughtToTop(IWorkbenchPart part) {}
			@Override public void partClosed(IWorkbenchPart part) {}
			@Override public void partDeactivated(IWorkbenchPart part) {}
			@Override public void partOpened(IWorkbenchPart part) {}
		};
		
		// A tool-style shell parented to the page's workbench window shell.
		tbShell = new Shell(page.getWorkbenchWindow().getShell(), SWT.TOOL);
		tbShell.addShellListener(new ShellAdapter() {
			@Override
			public void shellActivated(ShellEvent e) {
				// Activating the tool shell passes focus back to the active editor in a later
				// display pass.
				Display.getCurrent().asyncExec(new Runnable() {
					@Override
					public void run() {
						ViewToolbar toolbar = null;
						synchronized (SharedFloatingToolBar.this) {
							toolbar = activeToolbar;
						}
						
						if (toolbar != null && toolbar.getPart() instanceof CustomPanelEditorUI) {
							((CustomPanelEditorUI) toolbar.getPart()).setFocus();
						}
					}
				});
			}
		});
				
		tbShell.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				ViewToolbar toolbar = null;
				synchronized (SharedFloatingToolBar.this) {
					toolbar = activeToolbar;
				}
				if (toolbar != null && toolbar.getPart() instanceof CustomPanelEditorUI) {
					((CustomPanelEditorUI) toolbar.getPart()).setFocus();
				}
			}
		});
		
		tbShell.addControlListener(new ControlListener() {
			@Override public void controlResized(ControlEvent e) {}

			@Override
			public void controlMoved(ControlEvent e) {
				ViewToolbar toolbar = null;
				synchronized (SharedFloatingToolBar.this) {
					toolbar = activeToolbar;
				}
				if (toolbar != null && toolbar.getPart() instanceof CustomPanelEditorUI) {
					((CustomPanelEditorUI) toolbar.getPart()).setToolbarLocation(tbShell.getLocation());
				}
			}
		});
		
		tbShell.addDisposeListener(new DisposeListener() {
			// Disposing the shell by any route runs the same cleanup.
			@Override public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
		});
		
		page.addPartListener(partListener);
		Composite topComp = tbShell;
		GridLayout glayout = new GridLayout(1, false);
		glayout.horizontalSpacing = 0;
		glayout.verticalSpacing = 0;
		glayout.marginHeight= 0;
		glayout.marginWidth=0;
		
		// The "Tools" label is the shell's drag handle.
		Label myLabel = new Label(topComp, SWT.NONE);
		myLabel.setText("Tools");
		myLabel.setAlignment(SWT.CENTER);
		myLabel.addMouseListener(new MouseAdapter() {
			@Override public void mouseDown(MouseEvent e) {
				// The press point is in label coordinates; each move shifts the shell by the
				// pointer's offset from it, and since the label moves with the shell, the press
				// point stays under the pointer.
				dragStartPoint = new Point(e.x, e.y);
			}

			@Override public void mouseUp(MouseEvent e) {
				dragStartPoint = null;
				
				// Reactivates the workbench window once a drag ends.
				Display.getCurrent().asyncExec(new Runnable() {
					@Override
					public void run() {
						if (page != null && !page.getWorkbenchWindow().getShell().isDisposed())
							page.getWorkbenchWindow().getShell().setActive();
		 			}
				});

			}
		});
		myLabel.addMouseMoveListener(new MouseMoveListener() {
			@Override
			public void mouseMove(MouseEvent e) {
				if (dragStartPoint != null) {
					Point currentLocation = tbShell.getLocation();
					tbShell.setLocation(currentLocation.x + (e.x-dragStartPoint.x), currentLocation.y + (e.y-dragStartPoint.y));
				}
			}
		});
		myLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1,1));
		
		
		topComp.setLayout(glayout);
		// The callback runs once the AWT side is ready; a ParserConfigurationException is ignored
		// so the root pane is still validated.
		swingFrame = SWTSwingFriendlyFrame.createWithAWTCallback(topComp, new Runnable() {
			@Override public void run() {
				try {
					createSwingPartControl();
				} catch (ParserConfigurationException e) {
				}
				hardRefreshInEDT();
			}
		});
		// The frame composite fills the rest of the one-column grid below the label.
		swingFrame.getComposite().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,1));
		topComp.layout();
	}// createPartControl
	
	protected SWTSwingFriendlyFrame getFrame() {
		return swingFrame;
	}// getFrame
	
	protected void disposeAWTInEDT() {
		//nothing for now
	}// disposeAWTInEDT
	
	
	/**
	 * Validates the top-level root pane of the AWT UI.
	 */
	protected void hardRefreshInEDT() {
		// Needs the frame built by createPartControl.
		getFrame().getRootPane().validate();
	}// hardRefreshInEDT
	
	
	/**
	 * Clears the active toolbar, unregisters the page and part listener, then disposes the frame
	 * and the shell.
	 */
	public void dispose() {
		synchronized (this) {
			activeToolbar = null;
		}
		
		// partListener and page are cleared together, so the map removal and listener removal happen
		// once even if dispose is called again.
		if (partListener != null && page != null) {
			pageMap.remove(page);
			page.removePartListener(partListener);
			partListener = null;
			page = null;
		}
		
		if (swingFrame != null && tbShell != null) {
			// disposeAWTInEDT runs on the Swing event thread, posted there if needed, while the
			// frame and shell are disposed on the calling thread at once.
			if (!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						disposeAWTInEDT();
					}
				});
			}
			else {
				disposeAWTInEDT();
			}
			swingFrame.dispose();
			tbShell.dispose();
		}
	}// dispose
	
	
}// SharedFloatingToolBar
