/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.lnf.rice.util;

import java.awt.Component;
import java.awt.IllegalComponentStateException;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * A borderless SWT shell kept over a Swing component's screen bounds, so native SWT content can be
 * shown in place of a Swing placeholder. The shell is created on the SWT thread the first time the
 * component is displayable (see {@link #updateDisplayableInAWT()}); {@link #shellCreated(Composite)}
 * then fills it. It is hidden while the component is not displayable. Disposing the shell (for
 * example through the owner of the content) ends the tracking.
 */
public class ComponentTrackingShell {
	private final Component component;
	private volatile Shell shell;
	private volatile boolean disposed = false;
	/** The component's ancestors that have listeners; touched on the Swing thread only. */
	private final List<Component> trackedAncestors = new ArrayList<Component>();

	private final ComponentListener boundsListener = new ComponentAdapter() {
		@Override
		public void componentMoved(ComponentEvent e) {
			updateShell();
		}

		@Override
		public void componentResized(ComponentEvent e) {
			updateShell();
		}

		@Override
		public void componentShown(ComponentEvent e) {
			updateShell();
		}

		@Override
		public void componentHidden(ComponentEvent e) {
			updateShell();
		}
	};

	private final ChangeListener viewportListener = new ChangeListener() {
		@Override
		public void stateChanged(ChangeEvent e) {
			updateShell();
		}
	};

	private final HierarchyListener hierarchyListener = new HierarchyListener() {
		@Override
		public void hierarchyChanged(HierarchyEvent e) {
			if ((e.getChangeFlags() & (HierarchyEvent.PARENT_CHANGED | HierarchyEvent.SHOWING_CHANGED
					| HierarchyEvent.DISPLAYABILITY_CHANGED)) != 0) {
				updateViewportListeners();
				updateShell();
			}
		}
	};

	/** Starts tracking the component; the first update is posted to the Swing thread. */
	public ComponentTrackingShell(Component component) {
		this.component = component;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (disposed) {
					return;
				}
				ComponentTrackingShell.this.component.addComponentListener(boundsListener);
				ComponentTrackingShell.this.component.addHierarchyListener(hierarchyListener);
				updateViewportListeners();
				updateShell();
			}
		});
	}

	/**
	 * Called on the Swing thread: whether the shell should be shown now. True while the component
	 * is showing and has a non-empty size. Subclasses may hide the shell in more cases.
	 */
	protected boolean updateDisplayableInAWT() {
		return component.isShowing() && component.getWidth() > 0 && component.getHeight() > 0;
	}

	/**
	 * Called once on the SWT thread right after the shell is created, with the shell (which has a
	 * FillLayout) as the composite to fill.
	 */
	protected void shellCreated(Composite top) {
	}

	/**
	 * Moves the shell to the component's current screen bounds and shows or hides it. Reads the
	 * Swing side on the Swing thread (re-posting itself there if needed), then changes the shell on
	 * the SWT thread.
	 */
	public void updateShell() {
		if (disposed) {
			return;
		}
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateShell();
				}
			});
			return;
		}
		boolean show = updateDisplayableInAWT();
		Rectangle bounds = null;
		if (show) {
			try {
				bounds = new Rectangle(component.getLocationOnScreen(), component.getSize());
			} catch (IllegalComponentStateException e) {
				show = false;
			}
		}
		final boolean fShow = show;
		final Rectangle fBounds = bounds;
		Display display = Display.getDefault();
		if (display.isDisposed()) {
			return;
		}
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				updateShellInSWT(fShow, fBounds);
			}
		});
	}

	private void updateShellInSWT(boolean show, Rectangle bounds) {
		if (disposed) {
			return;
		}
		if (shell == null) {
			if (!show) {
				return;
			}
			Shell newShell = new Shell(Display.getCurrent(), SWT.NO_TRIM | SWT.TOOL | SWT.ON_TOP);
			newShell.setLayout(new FillLayout());
			newShell.addListener(SWT.Dispose, new Listener() {
				@Override
				public void handleEvent(Event event) {
					stopTracking();
				}
			});
			shell = newShell;
			shellCreated(newShell);
		}
		if (shell.isDisposed()) {
			return;
		}
		if (show) {
			shell.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
			shell.layout(true, true);
			if (!shell.isVisible()) {
				shell.setVisible(true);
			}
		} else if (shell.isVisible()) {
			shell.setVisible(false);
		}
	}

	/**
	 * Listens to every ancestor of the component (moves, resizes and, for viewports, scrolling) so
	 * the shell follows them; ancestors the component no longer has are let go. Runs on the Swing
	 * thread (re-posting itself there if needed).
	 */
	public void updateViewportListeners() {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateViewportListeners();
				}
			});
			return;
		}
		List<Component> ancestors = new ArrayList<Component>();
		if (!disposed) {
			for (Component c = component.getParent(); c != null; c = c.getParent()) {
				ancestors.add(c);
			}
		}
		for (Component old : new ArrayList<Component>(trackedAncestors)) {
			if (!ancestors.contains(old)) {
				old.removeComponentListener(boundsListener);
				if (old instanceof JViewport) {
					((JViewport) old).removeChangeListener(viewportListener);
				}
				trackedAncestors.remove(old);
			}
		}
		for (Component c : ancestors) {
			if (!trackedAncestors.contains(c)) {
				c.addComponentListener(boundsListener);
				if (c instanceof JViewport) {
					((JViewport) c).addChangeListener(viewportListener);
				}
				trackedAncestors.add(c);
			}
		}
	}

	/** After the shell is disposed: drops all Swing listeners. */
	private void stopTracking() {
		disposed = true;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				component.removeComponentListener(boundsListener);
				component.removeHierarchyListener(hierarchyListener);
				updateViewportListeners();
			}
		});
	}
}
