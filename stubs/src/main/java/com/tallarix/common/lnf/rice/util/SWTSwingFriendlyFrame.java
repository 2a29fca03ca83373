/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.lnf.rice.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.IllegalComponentStateException;
import java.awt.Panel;
import java.awt.Point;

import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import com.tallarix.common.lnf.rice.util.integration.EmbeddedSwingComposite;

/**
 * A Swing root pane inside an SWT composite. The composite is an {@link EmbeddedSwingComposite}
 * holding an AWT frame; the frame holds a heavyweight panel (a {@link RootPaneContainer}) with the
 * {@link JRootPane}. The root pane carries the client property "SWT.Component" with the composite.
 */
public class SWTSwingFriendlyFrame {
	private final EmbeddedSwingComposite composite;
	private final Frame frame;
	private volatile JRootPane rootPane;

	/** The heavyweight panel in the frame; it makes the root pane findable as a RootPaneContainer. */
	private static class RootPaneHolder extends Panel implements RootPaneContainer {
		private static final long serialVersionUID = 1L;
		private final JRootPane root;

		RootPaneHolder(JRootPane root) {
			super(new BorderLayout());
			this.root = root;
			add(root, BorderLayout.CENTER);
		}

		@Override
		public JRootPane getRootPane() {
			return root;
		}

		@Override
		public void setContentPane(Container contentPane) {
			root.setContentPane(contentPane);
		}

		@Override
		public Container getContentPane() {
			return root.getContentPane();
		}

		@Override
		public void setLayeredPane(JLayeredPane layeredPane) {
			root.setLayeredPane(layeredPane);
		}

		@Override
		public JLayeredPane getLayeredPane() {
			return root.getLayeredPane();
		}

		@Override
		public void setGlassPane(Component glassPane) {
			root.setGlassPane(glassPane);
		}

		@Override
		public Component getGlassPane() {
			return root.getGlassPane();
		}
	}

	private SWTSwingFriendlyFrame(Composite parent) {
		composite = new EmbeddedSwingComposite(parent, 0);
		frame = composite.getFrame();
	}

	/**
	 * Creates the embedded composite in parent (call on the SWT thread) and then, on the Swing
	 * thread, the root pane, after which awtCallback runs there. The Swing work is posted through
	 * the SWT event queue first, so it starts only after the caller's current SWT event (for
	 * example createPartControl, which keeps the returned object in a field the callback reads) has
	 * returned.
	 */
	public static SWTSwingFriendlyFrame createWithAWTCallback(Composite parent, final Runnable awtCallback) {
		final SWTSwingFriendlyFrame result = new SWTSwingFriendlyFrame(parent);
		parent.getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (result.composite.isDisposed()) {
					return;
				}
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						result.createRootPane();
						if (awtCallback != null) {
							awtCallback.run();
						}
					}
				});
			}
		});
		return result;
	}

	private void createRootPane() {
		JRootPane root = new JRootPane();
		root.putClientProperty("SWT.Component", composite);
		frame.setLayout(new BorderLayout());
		frame.add(new RootPaneHolder(root), BorderLayout.CENTER);
		rootPane = root;
		frame.validate();
	}

	/** The SWT composite that embeds the frame; give it layout data. */
	public Composite getComposite() {
		return composite;
	}

	/** The root pane; null until the Swing side is built (it is built before the callback runs). */
	public JRootPane getRootPane() {
		return rootPane;
	}

	/** The root pane's content pane, or null before the Swing side is built. */
	public Container getContentPane() {
		JRootPane root = rootPane;
		return root == null ? null : root.getContentPane();
	}

	/** The embedded AWT frame. */
	public Frame getFrame() {
		return frame;
	}

	/** Disposes the AWT frame (on the Swing thread) and the SWT composite (on the SWT thread). */
	public void dispose() {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				frame.dispose();
			}
		});
		if (composite.isDisposed()) {
			return;
		}
		Display display = composite.getDisplay();
		if (display.getThread() == Thread.currentThread()) {
			composite.dispose();
		} else {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!composite.isDisposed()) {
						composite.dispose();
					}
				}
			});
		}
	}

	public boolean isDisposed() {
		return composite.isDisposed();
	}

	/** Gives the SWT keyboard focus to the embedded composite (and so to the Swing frame). */
	public void setFocus() {
		if (!composite.isDisposed()) {
			composite.setFocus();
		}
	}

	/**
	 * The component's position on the screen. When it is not showing, the position relative to its
	 * top-level container is returned instead (no exception); null gives (0, 0).
	 */
	public static Point getLocationOnScreen(Component c) {
		if (c == null) {
			return new Point(0, 0);
		}
		try {
			if (c.isShowing()) {
				return c.getLocationOnScreen();
			}
		} catch (IllegalComponentStateException e) {
			// hidden meanwhile: fall through
		}
		Point p = new Point(0, 0);
		for (Component cur = c; cur != null; cur = cur.getParent()) {
			p.translate(cur.getX(), cur.getY());
		}
		return p;
	}
}
