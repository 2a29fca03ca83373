package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.lnf.rice.util.ComponentTrackingShell;
import com.tallarix.common.oglml.context.IStyledElementContext;

import java.awt.Canvas;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.InputEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/**
 * Base class used to embed and show SWT templates and visualizations.
 */
public class SWTDisposePanel extends AbstractDisposePanel<Control> {

	private static final long serialVersionUID = -8237211747203658772L;
	
	/** AtomicReference for a component tracking Shell. */
	private AtomicReference<ComponentTrackingShell> ref = null;
	
	/** Canvas object. */
	private Canvas canvas;
	
	/**
	 * Provide compatibility when static typing MouseListener, MouseMoveListener and MouseTrackListener
	 */
	private interface AllMouseListener extends MouseMoveListener,MouseTrackListener,MouseListener  {
		// Nothing here
	}
	
	/**
	 * SWT MouseListeners used to update the dispose panel.
	 */
	private AllMouseListener swtMouseListener = new AllMouseListener() {

		// SWT delivers events on its own thread, so conversion reposts itself onto the Swing event
		// thread before touching the panel.
		private void convertAndPostEvent(final int id, final int clickCount, final MouseEvent e) {
			if(!SwingUtilities.isEventDispatchThread()) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						convertAndPostEvent(id,clickCount,e);
					}
				});
				return;
			}

			// Each SWT button or key state bit in stateMask is mapped to the matching AWT down
			// mask. The state mask leaves out the button of this very press or release, so the
			// event carries that button too (SWT and AWT both number them 1 to 3).
			int modifiers = 0;
		
			if((SWT.BUTTON3 & e.stateMask) != 0)
				modifiers |= InputEvent.BUTTON3_DOWN_MASK;
			if((SWT.BUTTON2 & e.stateMask) != 0)
				modifiers |= InputEvent.BUTTON2_DOWN_MASK;
			if((SWT.BUTTON1 & e.stateMask) != 0)
				modifiers |= InputEvent.BUTTON1_DOWN_MASK;
		
			if((SWT.ALT & e.stateMask) != 0)
				modifiers |= InputEvent.ALT_DOWN_MASK;
			if((SWT.CTRL & e.stateMask) != 0)
				modifiers |= InputEvent.CTRL_DOWN_MASK;
			if((SWT.SHIFT & e.stateMask) != 0)
				modifiers |= InputEvent.SHIFT_DOWN_MASK;
			// The mask widens the SWT int time as unsigned, so a negative int becomes a large
			// positive long instead of a negative one.
			java.awt.event.MouseEvent awtEvent = new java.awt.event.MouseEvent(SWTDisposePanel.this, id, 0xffffffffL&e.time, modifiers, e.x, e.y, clickCount, false, e.button);
			// Move events go to the motion path and all others to the plain mouse path, mirroring
			// how AWT splits listeners.
			if(awtEvent.getID() == java.awt.event.MouseEvent.MOUSE_MOVED) {
				processMouseMotionEvent(awtEvent);
			} else {
				processMouseEvent(awtEvent);
			}
		}
		
		@Override
		public void mouseDoubleClick(MouseEvent e) {
			convertAndPostEvent(java.awt.event.MouseEvent.MOUSE_CLICKED,2,e);
		}

		@Override
		public void mouseDown(MouseEvent e) {
			convertAndPostEvent(java.awt.event.MouseEvent.MOUSE_PRESSED,1,e);
		}

		@Override
		public void mouseUp(MouseEvent e) {
			convertAndPostEvent(java.awt.event.MouseEvent.MOUSE_RELEASED,1,e);
		}
		
		@Override
		public void mouseHover(MouseEvent e) {
			// Hover has no AWT counterpart and is dropped.
			return;
		}
		@Override
		public void mouseMove(MouseEvent e) {
			convertAndPostEvent(java.awt.event.MouseEvent.MOUSE_MOVED,1,e);
		}
		
		@Override
		public void mouseEnter(MouseEvent e) {
			convertAndPostEvent(java.awt.event.MouseEvent.MOUSE_ENTERED,1,e);
		}

		@Override
		public void mouseExit(MouseEvent e) {
			convertAndPostEvent(java.awt.event.MouseEvent.MOUSE_EXITED,1,e);
		}
	};
	
	/**
	 * Default constructor to set up the context and background image.
	 * @param context The context to be used by the SWTDisposePanel.
	 * @param backgroundImage The background image for the panel.
	 */
	public SWTDisposePanel(final IStyledElementContext<Component> context, final Image backgroundImage) {
		super(context, backgroundImage);
	}
	
	/**
	 * Update visibility of the component.
	 * @param setVisible New visible state value.
	 */
	protected void updateComponentVisibility(boolean setVisible) {
		// Only a Canvas in the first child slot is toggled; any other layout is left alone.
		if(getComponentCount() > 0 && getComponent(0) instanceof Canvas) {
			getComponent(0).setVisible(setVisible);
			doLayout();
		}
	}
	
	/**
	 * Updates visibility of the SWT canvas.
	 */
	protected void updateCanvasVisibility() {
		if(isClosed)
			return;
		if(canvas != null) {
			boolean isShowing = isShowing();
			if(isShowing) {
				JRootPane jrp = SwingUtilities.getRootPane(SWTDisposePanel.this);
				if(jrp != null) {
					// An open glass pane hides the heavyweight canvas, which would otherwise paint
					// over it.
					isShowing = !jrp.getGlassPane().isShowing();
				}
			}
			
			final boolean fShowing = isShowing;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Visibility is applied later on the event thread, not during paint.
					canvas.setVisible(fShowing);
				}
			});
		}
	}
	
	/**
	 * Pass the Graphics <code>g</code> into the parent's paint method then update the visibility of the SWT Canvas.
	 * @param g Graphics context for this component.
	 */
	public void paint(Graphics g) {
		super.paint(g);
		
		if(ref != null) {
			ComponentTrackingShell track = ref.get();
			if(track != null) {
				// The tracking shell is brought back into line with the panel's position on each
				// paint.
				track.updateShell();
				track.updateViewportListeners();
			}
		}
		updateCanvasVisibility();
	}
	
	public void close() {
		// The flag is set first so updateCanvasVisibility stops at once, even before disposal
		// runs.
		isClosed = true;
		if(component != null && !component.isDisposed()) {
			// Disposal must run on the SWT display thread; disposed state is checked again there
			// because it may change before the task runs.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					if(!component.isDisposed()) {
						try {
							component.dispose();
						} catch(SWTException ex) {
							//ignore
						}
					}
				}
			});
		}
	}
	
	@Override
	public void setComponent(Control component) {
		// Listeners come off the old control before replacement so it no longer forwards events to
		// this panel.
		if(this.component != null) {
			this.component.removeMouseListener(swtMouseListener);
			this.component.removeMouseMoveListener(swtMouseListener);
			this.component.removeMouseTrackListener(swtMouseListener);
		}
		this.component = component;
		if(this.component != null) {
			this.component.addMouseListener(swtMouseListener);
			this.component.addMouseMoveListener(swtMouseListener);
			this.component.addMouseTrackListener(swtMouseListener); //Needed for mouseExit
		}
	}
	
	/**
	 * Setter method for the heavyweight canvas
	 * @param c heavyweight canvas.
	 */
	public void setCanvas(Canvas c) {
		this.canvas = c;
	}
	
	/**
	 * Setter method to set the reference to a ComponentTrackingShell object.
	 * @param ref AtomicReference<ComponentTrackingShell> for the shell being tracked.
	 */
	protected void setTrackingRef(AtomicReference<ComponentTrackingShell> ref) {
		this.ref = ref;
	}
}
