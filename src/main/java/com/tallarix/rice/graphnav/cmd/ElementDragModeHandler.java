/*
 * Toggles a drag overlay on the Swing content embedded in the active editor. execute goes from the
 * active editor through internal workbench classes to its pane's SWT control, searches that
 * control for the embedded Swing composite and passes its AWT frame to runDragMode. runDragMode
 * then toggles a GridGlass or an ElementDragGlass on the frame's root pane.
 */
package com.tallarix.rice.graphnav.cmd;

import com.tallarix.common.graphnav.ui.ElementDragGlass;
import com.tallarix.common.graphnav.ui.GridGlass;
import com.tallarix.common.lnf.rice.util.integration.EmbeddedSwingComposite;
import com.tallarix.common.oglml.utils.IEditableStateProvider;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.EditorReference;
import org.eclipse.ui.internal.PartPane;

public class ElementDragModeHandler extends AbstractHandler
{
	public ElementDragModeHandler()
	{

	}
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		if( editor != null )
		{
			IWorkbenchPartReference ref = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getReference(editor);
			// Only the internal EditorReference type exposes the PartPane whose control hosts the
			// Swing composite; other references are ignored.
			if( ref instanceof EditorReference )
			{
				PartPane pane = ((EditorReference)ref).getPane();
				if( pane != null )
				{
					Control control = pane.getControl();
					EmbeddedSwingComposite esc = findSwingContainer(control);
					if( esc != null )
	                    runDragMode(esc.getFrame());
				}
			}
		}
		return null;
	}
	/**
	 * Returns the first match in depth-first order, checking the control itself before its
	 * children.
	 */
	protected EmbeddedSwingComposite findSwingContainer(Control ctrl)
	{
		if( ctrl instanceof EmbeddedSwingComposite )
			return (EmbeddedSwingComposite)ctrl;
		if( ctrl instanceof Composite )
		{
			Control[] children = ((Composite)ctrl).getChildren();
			if( children != null )
				for( Control child : children )
				{
					if( child == null )
						continue;
					EmbeddedSwingComposite foundChild = findSwingContainer(child);
					if( foundChild != null )
						return foundChild;
				}
		}
		return null;
	}
	public void runDragMode(Frame frame)
	{
        if( frame == null )
            return;
        // Swing components must be changed on the event dispatch thread, so a call from another
        // thread re-runs this method there later and returns at once.
        if ( !SwingUtilities.isEventDispatchThread() )
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    runDragMode(frame);
                }
            });
            return;
        }
        JRootPane root = null;
        // Uses the root pane of the first top-level component that is a RootPaneContainer.
        for( Component comp : frame.getComponents() )
            if( comp instanceof RootPaneContainer )
            {
                root = ((RootPaneContainer)comp).getRootPane();
                break;
            }
        if( root == null )
        	return;
        if( root != null && Boolean.TRUE.equals(root.getClientProperty("GridPanel")) )
        {
        	// Grid panels use a GridGlass instead of the Element Drag Glass
        	if( root.getGlassPane() instanceof ElementDragGlass && root.getGlassPane().isVisible() )
        		root.getGlassPane().setVisible(false); // If the element drag glass is already there, disable it
        	// Each call flips the grid glass: it is installed when absent and removed when
        	// present.
        	GridGlass glass = GridGlass.getGridGlass(root);
        	if( glass == null )
        		GridGlass.installGlass(root);
        	else
        		GridGlass.uninstallGlass(root);
        }
        else
        {
        	Object part = root.getClientProperty("part");
        	// An edit-locked part leaves the overlay untouched.
        	if( part instanceof IEditableStateProvider && ((IEditableStateProvider)part).isEditLocked() )
        		return; // Not currently editable
            // A visible drag glass is hidden; otherwise a new ElementDragGlass replaces the glass
            // pane and is shown, so repeated calls alternate it on and off.
            if( root.getGlassPane() instanceof ElementDragGlass && root.getGlassPane().isVisible() )
                root.getGlassPane().setVisible(false);
            else
            {
                root.setGlassPane(new ElementDragGlass(root));
                root.getGlassPane().setVisible(true);
            }        	
        }
        // Lays out and repaints the root pane so the glass change shows at once.
        root.validate();
        root.repaint();
	}
}
