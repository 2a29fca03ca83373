/*
 * Shows, inside an SWT-embedded Swing frame, the button panel of the floating toolbar that belongs
 * to the active CustomPanelEditorUI. The static toolbars map ties each GridGlass to the
 * ViewToolbar registered for it. ViewToolbar.showDialog registers a toolbar and opens the view,
 * and hideDialog unregisters it and hides the view unless another registered toolbar still points
 * at the same view. A part listener switches the displayed panel whenever such an editor is
 * activated. SWT work is moved onto the display thread, and Swing work onto the event dispatch
 * thread, by queuing the same method again and returning.
 */
package com.tallarix.rice.graphnav.views;

import com.tallarix.common.graphnav.ui.AbstractGlassToolbar;
import com.tallarix.common.graphnav.ui.GridGlass;
import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.lnf.rice.util.SWTSwingFriendlyFrame;
import com.tallarix.rice.graphnav.CustomPanelEditorUI;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.ViewPart;

public class ToolBarView extends ViewPart
{
	/**
	 * Toolbar whose button panel is shown in a ToolBarView; showView sets its view reference,
	 * which hideView and hasFocus then use.
	 */
	public static class ViewToolbar extends AbstractGlassToolbar
	{
		private ToolBarView view = null;
		
		public void setView(ToolBarView view)
		{
			this.view = view;
		}
		
		public void showDialog()
		{
			// Registration must come first, since setActiveToolbar finds the toolbar through this
			// map and ignores a glass with no entry.
			toolbars.put(getGlass(), this);
			showView();
		}

		public void hideDialog()
		{
			// Removing first keeps the scan in hideView from matching this toolbar itself and
			// leaving the view open.
			toolbars.remove(getGlass());
			hideView();
		}

		
		public void hideView()
		{			
			// Display.getCurrent is null off the SWT UI thread; the call is queued on the default
			// display and this invocation returns without doing anything.
			if (Display.getCurrent() == null)
			{
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						hideView();
					}
				});
				return;
			}
			
			if (view != null)
			{
				// keep the view open while another toolbar still uses it
				for (Map.Entry<GridGlass, ViewToolbar> entry : toolbars.entrySet())
				{
					ViewToolbar tb = entry.getValue();
					if (tb.view == view)
					{
						return;
					}
				}
				
				// Reached only when no registered toolbar references this view instance.
				view.getSite().getPage().hideView(view);
			}
	
		}

		public void showView()
		{
			if (Display.getCurrent() == null)
			{
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						showView();
					}
				});
				return;
			}
			
			// The editor that owns this toolbar's glass supplies the workbench page; with no
			// editor or page, nothing is shown.
			CustomPanelEditorUI editor = CustomPanelEditorUI.getEditor(getGlass());
			if (editor != null)
			{
				IWorkbenchPage page = editor.getSite().getPage();
				if (page != null)
				{
					try
					{
						// Opens or activates the view by id and keeps the returned instance; on
						// PartInitException the trace is printed and view keeps its earlier value.
						view = (ToolBarView)page.showView("com.tallarix.rice.graphnav.floatingtoolbar");
						view.setActiveToolbar(editor);
					}
					catch (PartInitException e)
					{
						e.printStackTrace();
					}
				}
			}
				
		}

		@Override
		public void setActiveTarget(ISelectionAcceptor ctx)
		{
			super.setActiveTarget(ctx);
			
			// Re-validation happens only while the panel is on screen, so the root relays out the
			// buttons after the target changes.
			if (getButtonPanel().isShowing())
			{
				SwingUtilities.getRoot(getButtonPanel()).validate();
			}
		}

		/**
		 * True only when this toolbar has a view whose embedded AWT frame exists and is the active
		 * window.
		 */
		public boolean hasFocus()
		{
			if ((view != null)  &&
				(view.swingFrame != null) &&
				(view.swingFrame.getFrame() != null))
			{		
				if (view.swingFrame.getFrame().isActive())
					return true;
			}
			return false;
		}
	}
	
	/**
	 * Shared by every ToolBarView instance; keyed by glass, filled by showDialog and emptied by
	 * hideDialog.
	 */
	private static Map<GridGlass, ViewToolbar> toolbars = new HashMap<GridGlass, ViewToolbar>();
	
	private ViewToolbar activeToolbar;
	private SWTSwingFriendlyFrame swingFrame;
	private Composite parent;
	private IPartListener partListener;
	/**
	 * Stays null until createSwingPartControl runs; setActiveToolbar then only records the
	 * toolbar, and the later build shows it.
	 */
	private JScrollPane holder = null;
	
	/**
	 * Called from the frame's AWT callback; the button panel goes in a GridBagLayout anchored
	 * NORTH with fill NONE, so it keeps its preferred size at the top instead of stretching.
	 */
	public void createSwingPartControl() throws ParserConfigurationException
	{
		swingFrame.getContentPane().setLayout(new BorderLayout());
		holder = new JScrollPane();
		swingFrame.getContentPane().add(holder, BorderLayout.CENTER);
		if (activeToolbar != null)
		{
			JPanel viewPanel = new JPanel(new GridBagLayout());
			viewPanel.setOpaque(true);
			viewPanel.add(activeToolbar.getButtonPanel(), new GridBagConstraints(
					0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
					GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
					0, 0));			
			holder.setViewportView(viewPanel);
		}
	}

	public ViewToolbar getActiveToolbar()
	{
		return activeToolbar;
	}
	
	public void setActiveToolbar(final IWorkbenchPart part)
	{
		// Parts other than CustomPanelEditorUI are ignored before any thread hop.
		if (part instanceof CustomPanelEditorUI == false)
		{
			return;
		}
		
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					setActiveToolbar(part);
				}
			});
			return;			
		}
		
		// The glass is resolved from the editor grid's root pane; if it is unregistered or already
		// active, the current viewport is left as is and nothing is rebuilt.
		GridPanel panel = ((CustomPanelEditorUI)part).getGrid();
		if (panel != null)
		{
			GridGlass glass = GridGlass.getGridGlass(panel.getRootPane());
			if (glass != null)
			{
				ViewToolbar toolbar = toolbars.get(glass);
				if ((toolbar != null) && 
					(activeToolbar != toolbar))
				{
					activeToolbar = toolbar;
					if (holder != null)
					{
						JPanel viewPanel = new JPanel(new GridBagLayout());
						viewPanel.setOpaque(true);
						viewPanel.add(toolbar.getButtonPanel(), new GridBagConstraints(
								0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTH,
								GridBagConstraints.NONE, new Insets(0, 0, 0, 0),
								0, 0));						
						holder.setViewportView(viewPanel);
					}
				}
			}
		}
	}
	
	public void createPartControl(Composite parent)
	{
		// Only partActivated reacts; the other callbacks do nothing.
		partListener = new IPartListener()
		{

			public void partActivated(IWorkbenchPart part)
			{
				if (part instanceof CustomPanelEditorUI)
				{
					setActiveToolbar(part);
				}
			}

			public void partBroughtToTop(IWorkbenchPart part)
			{
				
			}

			public void partClosed(IWorkbenchPart part)
			{
				
			}

			public void partDeactivated(IWorkbenchPart part)
			{
				
			}

			public void partOpened(IWorkbenchPart part)
			{
				
			}
			
		};
		getSite().getPage().addPartListener(partListener);
		this.parent = parent;
		// Zero margins and spacing let the embedded frame fill the view edge to edge.
		Composite topComp = new Composite(parent, SWT.NONE);
		GridLayout glayout = new GridLayout(1, false);
		glayout.horizontalSpacing = 0;
		glayout.verticalSpacing = 0;
		glayout.marginHeight = 0;
		glayout.marginWidth = 0;
		topComp.setLayout(glayout);
		
		// The callback builds the Swing content and then validates the root pane; a
		// ParserConfigurationException is swallowed and validation still runs.
		swingFrame = SWTSwingFriendlyFrame.createWithAWTCallback(topComp, new Runnable()
				{
					public void run()
					{
						try
						{
							createSwingPartControl();
						}
						catch (ParserConfigurationException e)
						{
						}
						hardRefreshInEDT();
					}
				});
		swingFrame.getComposite().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		

	}
	
	protected SWTSwingFriendlyFrame getFrame()
	{
		return swingFrame;
	}
	
	protected void disposeAWTInEDT()
	{
		
	}
	
	public void dispose()
	{
		// The listener is removed first so that activations stop calling into this view while it
		// is torn down.
		if (partListener != null)
			getSite().getPage().removePartListener(partListener);
		
		if (!SwingUtilities.isEventDispatchThread())
		{
			// Off the EDT the hook is queued, so it may run after swingFrame.dispose and
			// super.dispose.
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					disposeAWTInEDT();
				}
			});
		}
		else
		{
			disposeAWTInEDT();
		}
		swingFrame.dispose();
		
		super.dispose();
	}
	
	protected void hardRefreshInEDT()
	{
		getFrame().getRootPane().validate();			
	}
	
	public void setFocus()
	{
		// Focus is only passed on while the embedded frame is alive.
		if (!getFrame().isDisposed())
		{
			getFrame().setFocus();
		}
	}
}
