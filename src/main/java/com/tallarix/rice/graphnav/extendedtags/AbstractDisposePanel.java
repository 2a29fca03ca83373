package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.graphnav.ui.GridGlass;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.util.IMustBeClosed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/**
 * Base class used to embed and show templates and visualizations.
 * @param <T> Class type for the component to embed
 */
public abstract class AbstractDisposePanel<T> extends JPanel implements IMustBeClosed {

	private static final long serialVersionUID = 770998516798796765L;
	
	/** The AWT/SWT Component being embedded. */
	protected T component;
	
	/** Flag to determine whether the AbstractDisposePanel has been closed. */
	protected transient volatile boolean isClosed = false;
	
	/** Flag to determine whether the embedded component is visible. */
	protected volatile boolean componentVisible = true;
	
	/**
	 * Styled element context used for this context.
	 */
	protected IStyledElementContext<Component> context;
	
	/**
	 * Default constructor to setup the panel as a JPanel.
	 * @param context IStyledElementContext used with the panel.
	 * @param backgroundImage Background image to be used by the panel.
	 */
	protected AbstractDisposePanel(IStyledElementContext<Component> context, Image backgroundImage) {
		this.context = context;
		this.setOpaque(true);
		if(backgroundImage != null) {
			putClientProperty("bgImage",new ImageIcon(backgroundImage));
			putClientProperty("bgFill","shrink");
		} else {
			this.setBackground(Color.WHITE);
		}
	}
	
	/**
	 * Hides the embedded component while the glass pane or grid glass is active and shows it again otherwise.
	 */
	protected void checkEditModeVisibility() {
		// A panel not yet added to a window has no root pane, so the check is skipped until it is.
		JRootPane jrp = SwingUtilities.getRootPane(AbstractDisposePanel.this);
		if(jrp == null) {
			return;
		}
		
		// Edit mode is either a visible glass pane or a grid glass attached to the root pane.
		boolean editMode = (jrp.getGlassPane() != null && jrp.getGlassPane().isVisible()) || (GridGlass.getGridGlass(jrp) != null);
		
		// The toggle is deferred to the event thread, and the flag tests below make repeated
		// paints do nothing unless the mode actually changed.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
		
				if(editMode && componentVisible) {
					updateComponentVisibility(false);
					componentVisible = false;
				} else if(!editMode && !componentVisible) {
					updateComponentVisibility(true);
					componentVisible = true;
				}
			}
		});
	}
	
	/**
	 * Update visibility of the component
	 * @param visible New visible state value.
	 */
	protected abstract void updateComponentVisibility(boolean visible);
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		// Every repaint rechecks edit mode, so visibility follows the glass pane without a
		// separate listener.
		checkEditModeVisibility();
	}
	
	/**
	 * Sets the AWT/SWT Component being embedded.
	 * @param component Object of type (T) to be embedded. 
	 */
	public abstract void setComponent(T component);
	
	/**
	 * Getter method to get the context for the dispose panel.
	 * @return IStyledElementContext<Component> object.
	 */
	public IStyledElementContext<Component> getContext() {
		return this.context;
	}
	
	/**
	 * Returns true once close has run; subclasses set the flag.
	 */
	public boolean isClosed() {
		return isClosed;
	}
}
