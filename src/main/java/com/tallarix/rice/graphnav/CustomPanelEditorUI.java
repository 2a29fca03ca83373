/*
 * Hosts a Swing GridPanel inside an Eclipse editor through an SWT–Swing bridge frame and relays
 * the grid's dirty, unloaded, edit-action and rebuild events back to the workbench on the SWT
 * display thread. init records the editor in a static list and attaches the shared static
 * forwarder. createPartControl then binds the global edit actions and creates the frame, whose
 * callback builds the grid from the input's file or URL. dispose undoes this, with the Swing
 * teardown run on the event dispatch thread. Static lookups find an open editor by a Swing
 * component's root pane or by file, and saving goes through doSave or the nested Save As helper.
 */
package com.tallarix.rice.graphnav;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.graphnav.ui.gridpanelfilemanager.IGridPanelRecoveryHandler;
import com.tallarix.common.lnf.rice.util.SWTSwingFriendlyFrame;
import com.tallarix.common.lnf.rice.util.SafeSwingInvokeAndWait;
import com.tallarix.common.oglml.IExitManager;
import com.tallarix.common.oglml.smartgpi.GPIService;
import com.tallarix.common.oglml.smartgpi.ILocalGPIServiceProvider;
import com.tallarix.common.oglml.utils.IUnloadable;
import com.tallarix.common.oglml.utils.UnloadableException;
import com.tallarix.rice.dashboardsuite.editor.FileEditorInput;
import com.tallarix.rice.dashboardsuite.editor.IEditorRebuild;
import com.tallarix.rice.dashboardsuite.editor.IEditorRebuildListener;
import com.tallarix.rice.dashboardsuite.editor.URLEditorInput;
import com.tallarix.rice.dashboardsuite.util.AbstractSaveAsHelper;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class CustomPanelEditorUI extends EditorPart implements
		ChangeListener, ILocalGPIServiceProvider, IEditorRebuild, IUnloadable {

	private final static Logger logger = LoggerFactory.getLogger(CustomPanelEditorUI.class);

	/**
	 * Editor id that FileExtensionHandler passes to openEditor to open files in this editor.
	 */
	public final static String EDITOR_ID = "com.tallarix.rice.graphnav.OpenRoadEditorUI";

	// save helper
	public static class SaveGridAs extends AbstractSaveAsHelper {
		private CustomPanelEditorUI editor;

		@Override
		protected File getCurrentFile() {
			// URL inputs report no current file; any other input must be a FileEditorInput for the
			// cast to succeed.
			if (editor.getEditorInput() instanceof URLEditorInput)
				return null;
			return ((FileEditorInput) editor.getEditorInput()).getFile();
		}

		public SaveGridAs(CustomPanelEditorUI editor) {
			this.editor = editor;
		}

		@Override
		protected String getCurrentExt() {
			return ".grid";
		}

		@Override
		protected String[] getFileTypeNames() {
			return new String[] { "CustomPanel File (*.grid)" };
		}

		@Override
		protected String[] getFileTypeExts() {
			return new String[] { ".grid" };
		}

		@Override
		protected String getDisplayName() {
			return editor.getTitle();
		}

		@Override
		public void doSaveAs(File saveAs, Map<String, Object> settings,
				IProgressMonitor monitor) {
			if (saveAs == null)
				return;
			// The suffix test ignores case, so "Plan.GRID" is kept as is, while "plan" becomes
			// "plan.grid" in the same parent directory.
			if (!saveAs.getName().toLowerCase().endsWith(".grid"))
				saveAs = new File(saveAs.getParentFile(), saveAs.getName()
						+ ".grid");
			// do actually save
			IEditorInput input = editor.getEditorInput();
			// A file input is retargeted in place; a URL input is replaced by a new
			// FileEditorInput that keeps its image URL, so the doSave call below takes the file
			// branch.
			if (input instanceof FileEditorInput)
				((FileEditorInput) input).setFile(saveAs);
			else if (input instanceof URLEditorInput) {
				URL url = ((URLEditorInput) input).getImageDescriptorURL();
				editor.setInput(new FileEditorInput(url, saveAs
						.getAbsolutePath()));
			}
			editor.doSave(monitor);
		}

	}

	/**
	 * Each action adds itself to the enclosing editor's actions list, which updateActionStates
	 * walks to enable it and to reinstall it as a global handler; running it forwards the id to
	 * the grid and does nothing while the grid is null.
	 */
	public class EditorAction extends Action {
		public EditorAction(String actionID) {
			setId(actionID);

			actions.add(this);
		}

		public EditorAction(String actionID, String text) {
			super(text);
			setId(actionID);

			actions.add(this);
		}

		public void run() {
			if (grid != null) {
				grid.runEditAction(getId());
			}
		}
	}

	// statics to get all opened editors and access to them if needed
	private static Collection<CustomPanelEditorUI> allCPEditors = new LinkedList<CustomPanelEditorUI>();
	/**
	 * Maps each editor's Swing root pane to its editor; an entry is added once the grid is built
	 * and removed in disposeAWTInEDT, which lets getEditor(JComponent) resolve any component
	 * inside a grid.
	 */
	private static Map<JRootPane, CustomPanelEditorUI> allPanels = new HashMap<JRootPane, CustomPanelEditorUI>();

	/**
	 * Returns a copy, so callers can iterate while editors open or close.
	 */
	public static CustomPanelEditorUI[] getAllEditors() {
		return allCPEditors
				.toArray(new CustomPanelEditorUI[allCPEditors.size()]);
	}

	/**
	 * Get the editor containing this Swing component
	 * 
	 * @param component
	 *            the component to test
	 * @return the CustomPanelEditor or null if the JComponent is not from
	 *         within an editor
	 */
	public static CustomPanelEditorUI getEditor(JComponent component) {
		// A component not yet placed in a window has no root pane and so belongs to no editor.
		JRootPane root = SwingUtilities.getRootPane(component);
		if (root == null)
			return null;
		return allPanels.get(root);
	}

	/**
	 * Return the editor opened on a given file
	 * 
	 * @param file
	 *            the file to test
	 * @return the CustomPanelEditor or null if no editor is opened on this file
	 */
	public static CustomPanelEditorUI getEditor(File file) {
		if (file == null || !file.exists())
			return null;

		// get the editor
		for (Object editorObj : allCPEditors.toArray()) {
			CustomPanelEditorUI ui = (CustomPanelEditorUI) editorObj;
			IEditorInput input = ui.getEditorInput();
			if (input instanceof FileEditorInput) {
				File theFile = ((FileEditorInput) input).getFile();
				if (theFile != null)
					if (theFile.equals(file))
						return ui;
			}
		}

		return null;
	}

	private SWTSwingFriendlyFrame swingFrame;
	/**
	 * Last dirty state seen by stateChanged, kept so PROP_DIRTY fires only when the state changes.
	 */
	private boolean dirty = false;
	private SaveGridAs saveGrid;
	/**
	 * Title image created in init; the editor owns it and disposes it in dispose.
	 */
	private Image image = null;

	/**
	 * Registered in createPartControl; re-syncs this editor's action states whenever any part on
	 * the page is activated.
	 */
	private IPartListener partListener = new IPartListener() {

		@Override
		public void partActivated(IWorkbenchPart part) {
			CustomPanelEditorUI.this.updateActionStates();
		}

		@Override
		public void partBroughtToTop(IWorkbenchPart part) {
		}

		@Override
		public void partClosed(IWorkbenchPart part) {
			// The listener unregisters only when this editor closes, so it keeps refreshing action
			// states while other parts on the page open and close.
			if (part == CustomPanelEditorUI.this)
				part.getSite().getPage().removePartListener(this);
		}

		@Override
		public void partDeactivated(IWorkbenchPart part) {
		}

		@Override
		public void partOpened(IWorkbenchPart part) {
		}

	};

	public CustomPanelEditorUI() {
		this.saveGrid = new SaveGridAs(this);
	}

	/**
	 * The close is posted to the display so it can be requested from any thread, such as the
	 * grid's exit manager; disposal is checked again inside because the composite may be gone by
	 * the time the runnable runs, and true asks the page to save first if the editor is dirty.
	 */
	public void closeEditor() {
		if (parent != null && !parent.isDisposed())
			parent.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (!parent.isDisposed())
						getSite().getWorkbenchWindow().getActivePage()
								.closeEditor(CustomPanelEditorUI.this, true);
				}
			});
	}

	/**
	 * Initialized at construction, before createPartControl creates the actions that add
	 * themselves here.
	 */
	private Collection<EditorAction> actions = new LinkedList<EditorAction>();

	private Composite parent;

	private Point toolbarLocation = null;

	private java.awt.Point swingToolbarLocation = null;

	/**
	 * Lets updateActionStates fire PROP_INPUT only the first time it finds this editor active.
	 */
	private boolean firstAdd = true;

	public Point getToolbarLocation() {
		return toolbarLocation;
	}

	public void setToolbarLocation(Point toolbarLocation) {
		this.toolbarLocation = toolbarLocation;
	}

	public java.awt.Point getSwingToolbarLocation() {
		return swingToolbarLocation;
	}

	public void setSwingToolbarLocation(java.awt.Point toolbarLocation) {
		this.swingToolbarLocation = toolbarLocation;
	}

	public void createPartControl(Composite parent) {
		// The listener removes itself in its partClosed once this editor closes.
		getSite().getPage().addPartListener(partListener);

		this.parent = parent;

		Composite topComp = new Composite(parent, SWT.NONE);

		// bind the actions for edit
		getEditorSite().getActionBars().setGlobalActionHandler("cut",
				new EditorAction(ActionFactory.CUT.getId()));
		getEditorSite().getActionBars().setGlobalActionHandler("copy",
				new EditorAction(ActionFactory.COPY.getId()));
		getEditorSite().getActionBars().setGlobalActionHandler("paste",
				new EditorAction(ActionFactory.PASTE.getId()));
		getEditorSite().getActionBars().setGlobalActionHandler(
				ActionFactory.UNDO.getId(),
				new EditorAction(ActionFactory.UNDO.getId()));
		getEditorSite().getActionBars().setGlobalActionHandler(
				ActionFactory.REDO.getId(),
				new EditorAction(ActionFactory.REDO.getId()));
		getEditorSite().getActionBars().setGlobalActionHandler(
				ActionFactory.REFRESH.getId(),
				new EditorAction(ActionFactory.REFRESH.getId()));

		// Zero spacing and margins let the bridge frame fill the whole editor area.
		GridLayout glayout = new GridLayout(1, false);
		glayout.horizontalSpacing = 0;
		glayout.verticalSpacing = 0;
		glayout.marginHeight = 0;
		glayout.marginWidth = 0;
		topComp.setLayout(glayout);

		// The callback builds the Swing content and then validates the root pane; a
		// ParserConfigurationException is only printed, and the validate still runs.
		swingFrame = SWTSwingFriendlyFrame.createWithAWTCallback(topComp,
				new Runnable() {
					@Override
					public void run() {
						try {
							createSwingPartControl();
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						}
						hardRefreshInEDT();
					}
				});

		swingFrame.getComposite().setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

	}

	/**
	 * Null until the frame callback builds it and again after disposeAWTInEDT, which is why most
	 * methods check it first.
	 */
	private GridPanel grid;

	public GridPanel getGrid() {
		return grid;
	}

	/**
	 * The constructor used depends on the input type; a failed load is logged and falls through to
	 * an empty GridPanel(), which gets no rebuild listener attached.
	 */
	public void createSwingPartControl() throws ParserConfigurationException {
		IEditorInput input = getEditorInput();
		if (input instanceof FileEditorInput) {
			try {
				grid = new GridPanel(((FileEditorInput) input).getFile());

				grid.addRebuildListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						fireEditorRebuilt();
					}
				});

			} catch (SAXException | IOException e) {
				logger.error(e.getMessage());
				e.printStackTrace();
			}
		} else if (input instanceof URLEditorInput) {
			try {
				grid = new GridPanel(((URLEditorInput) input).getFile());

				grid.addRebuildListener(new ChangeListener() {
					@Override
					public void stateChanged(ChangeEvent e) {
						fireEditorRebuilt();
					}
				});

			} catch (SAXException | IOException e) {
				e.printStackTrace();
			}
		}

		if (grid == null)
			grid = new GridPanel();

		// A request from the grid to exit closes this editor through the posted close in
		// closeEditor.
		grid.setExitManager(new IExitManager() {

			@Override
			public boolean exit() {
				closeEditor();
				return true;
			}
		});

		// Any change to the grid's edit-action states re-syncs the enabled state of the workbench
		// actions.
		grid.addPropertyChangeListener("EditActionStates",
				new PropertyChangeListener() {

					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						updateActionStates();
					}
				});

		// add the grid to the swing tree
		swingFrame.getRootPane().putClientProperty("part", this);
		swingFrame.getContentPane().setLayout(new BorderLayout());
		swingFrame.getContentPane().add(grid, BorderLayout.CENTER);
		allPanels.put(swingFrame.getRootPane(), this);

		// Swing property events are moved to the SWT display thread: "dirty" makes the workbench
		// query isDirty again, "unloaded" refreshes the title, and any other name is ignored.
		PropertyChangeListener pcl = new PropertyChangeListener() {

			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				if (swingFrame != null) {
					swingFrame.getComposite().getDisplay()
							.asyncExec(new Runnable() {
								public void run() {
									switch (evt.getPropertyName()) {
									case "dirty":
										firePropertyChange(IEditorPart.PROP_DIRTY);
										break;
									case "unloaded":
										updateTitle();
										break;
									}
								}
							});
				}
			}
		};

		grid.addPropertyChangeListener("dirty", pcl);
		grid.addPropertyChangeListener("unloaded", pcl);

		grid.addRecoveryModeListener(new RecoveryModeListener(grid));

		grid.requestFocusInWindow();

		// Listeners and action states are refreshed only after the grid is in the frame, so they
		// see the finished editor.
		fireEditorRebuilt();

		updateActionStates();

	}

	/**
	 * For example, an input named "plan.grid" is shown as "^plan.grid" while the grid is unloaded.
	 */
	protected void updateTitle() {
		// Updated the title
		if (isUnloaded())
			setPartName("^" + getEditorInput().getName());
		else
			setPartName(getEditorInput().getName());
		firePropertyChange(IEditorPart.PROP_TITLE);
	}

	public SWTSwingFriendlyFrame getFrame() {
		return swingFrame;
	}

	/**
	 * Guarded by the grid, so a second call does nothing; the root pane is read from the frame to
	 * remove the same key that was put.
	 */
	protected void disposeAWTInEDT() {
		// remove from map
		if (grid != null) {
			allPanels.remove(swingFrame.getRootPane());
			grid.close();
			grid = null;
		}
	}

	@Override
	public void dispose() {
		// Off the dispatch thread the Swing teardown is only queued, so the frame below is
		// disposed before the grid is closed.
		if (!SwingUtilities.isEventDispatchThread())
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					disposeAWTInEDT();
				}
			});
		else
			disposeAWTInEDT();
		swingFrame.dispose();
		if (image != null)
			image.dispose();
		allCPEditors.remove(this);
		// The listeners, the shared forwarder to the static listeners among them, are notified
		// before they are cleared, and fireEditorClosed also clears them on the UI thread. When
		// fireEditorClosed is posted asynchronously, the clear below runs first, so the posted
		// call finds no listeners.
		fireEditorClosed();
		removeEditorRebuildListener(allListener);
		if (rebuildListeners != null)
			rebuildListeners.clear();
		super.dispose();
	}

	/**
	 * Validating the root pane lays out the grid just added to the content pane.
	 */
	protected void hardRefreshInEDT() {
		getFrame().getRootPane().validate();
	}

	@Override
	public void doSave(final IProgressMonitor monitor) {
		// we only save Swing content into a file...
		IEditorInput input = getEditorInput();
		if (input instanceof FileEditorInput) {
			if (grid != null) {
				// Saving runs on the Swing thread and blocks until it finishes, so the grid is not
				// changed while it is written. The grid is marked clean only if the write
				// succeeds; a failed write cancels the monitor, which tells the workbench that
				// nothing was saved, and is shown to the user.
				SafeSwingInvokeAndWait.dispatch(new Runnable() {

					@Override
					public void run() {
						try {
							grid.saveToFile(((FileEditorInput) input).getFile());
							grid.markClean();
						} catch (IOException | ClassCastException
								| ClassNotFoundException | InstantiationException
								| IllegalAccessException e) {
							logger.error(e.getMessage());
							e.printStackTrace();
							if (monitor != null)
								monitor.setCanceled(true);
							// In recovery mode the panel asks for a file to save its backup as
							// instead. A grid without a file handler has no recovery handler.
							IGridPanelRecoveryHandler recovery = grid.getRecoveryHandler();
							if (recovery == null || !recovery.isRecoveryMode())
								JOptionPane.showMessageDialog(null, e.getMessage(), "Save Failed", JOptionPane.ERROR_MESSAGE);
						}
					}
				});
			}

		} else {
			// ask the path to save
			doSaveAs(monitor);
		}
	}

	public void doSaveAs() {
		doSaveAs(new NullProgressMonitor());
	}

	/**
	 * Progress is reported as one 100-unit step around the helper call, and the title is refreshed
	 * afterwards because the helper may have given the input a new file.
	 */
	public void doSaveAs(IProgressMonitor monitor) {
		if (monitor != null)
			monitor.beginTask("Saving file", 100);
		saveGrid.doSaveAs();
		if (monitor != null) {
			monitor.worked(100);
			monitor.done();
		}
		updateTitle();
	}

	/**
	 * Registration in allCPEditors and the shared forwarder happen here, before any part control
	 * exists; dispose reverses both.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		ImageDescriptor desc = input.getImageDescriptor();
		if (desc != null) {
			try {
				image = input.getImageDescriptor().createImage();
				setTitleImage(image);
			} catch (Exception e) {
				logger.error(e.getMessage());
			}
		}
		firePropertyChange(IEditorPart.PROP_TITLE);
		allCPEditors.add(this);
		addEditorRebuildListener(allListener);
	}

	@Override
	public boolean isDirty() {
		if (grid != null)
			return grid.isDirty();
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return true;
	}

	@Override
	public void setFocus() {
		if (!getFrame().isDisposed())
			getFrame().setFocus();
	}

	/**
	 * Comparing against the cached state fires PROP_DIRTY once per change: two changes that both
	 * leave the grid dirty fire only once.
	 */
	@Override
	public void stateChanged(final ChangeEvent e) {
		// Get the dirty state and forward to listeners
		boolean newDirty = isDirty();
		if (dirty != newDirty) { // are we dirty changed
			dirty = newDirty;
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					firePropertyChange(IEditorPart.PROP_DIRTY);
				}
			});
		}
	}

	/**
	 * The grid is captured at call time so the posted runnable uses that grid even if the field is
	 * cleared meanwhile; parent must already be set by createPartControl.
	 */
	protected void updateActionStates() {
		final GridPanel gridPanel = grid;
		if (!parent.isDisposed()) {
			parent.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					if (!parent.isDisposed() && gridPanel != null) {
						for (EditorAction action : actions)
							action.setEnabled(gridPanel
									.isEditActonEnabled(action.getId()));

						// Make sure the main global actions are handled for us
						// when this editor is the active one
						if (getSite().getPage().getActiveEditor() == CustomPanelEditorUI.this) {
							if (firstAdd) {
								firstAdd = false;
								firePropertyChange(IWorkbenchPartConstants.PROP_INPUT);
							}
							// Handlers that another part has replaced are reinstalled, and the
							// action bars are updated only when at least one was changed.
							boolean updateRequired = false;
							for (EditorAction action : actions) {
								if (getEditorSite().getActionBars()
										.getGlobalActionHandler(action.getId()) != action) {
									getEditorSite().getActionBars()
											.setGlobalActionHandler(
													action.getId(), action);
									updateRequired = true;
								}
							}

							if (updateRequired) {
								getEditorSite().getActionBars()
										.updateActionBars();
							}
						}
					}

				}
			});
		}
	}

	@Override
	public GPIService getLocalGPIService() {
		GridPanel gp = getGrid();
		if (gp != null)
			return gp.getLocalGPIService();
		return null;
	}

	// our own rebuildListener
	private Collection<IEditorRebuildListener> rebuildListeners = new CopyOnWriteArrayList<IEditorRebuildListener>();

	/**
	 * Display.getCurrent is null off the UI thread, so the call re-posts itself to the default
	 * display and is dropped if this editor's composite has been disposed by then.
	 */
	protected void fireEditorRebuilt() {
		// Make sure we are in the SWT UI thread
		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					if (parent != null && !parent.isDisposed())
						fireEditorRebuilt();
				}
			});
		} else {
			// forward
			for (IEditorRebuildListener l : rebuildListeners)
				l.editorRebuild(this);
		}
	}

	/**
	 * Listeners are notified from an array copy and then cleared, so each receives editorClosed at
	 * most once from the call that reaches this branch.
	 */
	protected void fireEditorClosed() {
		// Make sure we are in the SWT UI thread
		if (Display.getCurrent() == null) {
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					if (parent != null && !parent.isDisposed())
						fireEditorClosed();
				}
			});
		} else {
			// forward
			for (Object l : rebuildListeners.toArray())
				((IEditorRebuildListener) l).editorClosed(this);
			rebuildListeners.clear();
		}
	}

	@Override
	public void addEditorRebuildListener(IEditorRebuildListener l) {
		// Duplicates are ignored, so the forwarder added in init is held only once.
		if (!rebuildListeners.contains(l))
			rebuildListeners.add(l);
	}

	@Override
	public void removeEditorRebuildListener(IEditorRebuildListener l) {
		rebuildListeners.remove(l);
	}

	/**
	 * One forwarder shared by every editor; it relays each editor's rebuild and close events to
	 * the static allEditorListener list, doing nothing while that list is null.
	 */
	private static IEditorRebuildListener allListener = new IEditorRebuildListener() {

		@Override
		public void editorRebuild(IEditorPart part) {
			if (allEditorListener != null)
				for (IEditorRebuildListener l : allEditorListener)
					l.editorRebuild(part);
		}

		@Override
		public void editorClosed(IEditorPart part) {
			if (allEditorListener != null)
				for (IEditorRebuildListener l : allEditorListener)
					l.editorClosed(part);
		}

	};

	public static Collection<IEditorRebuildListener> allEditorListener;

	/**
	 * The list is created lazily on the first add or remove, so the forwarder sees null until
	 * then.
	 */
	public static void addAllEditorListener(IEditorRebuildListener l) {
		if (allEditorListener == null)
			allEditorListener = new CopyOnWriteArrayList<IEditorRebuildListener>();
		allEditorListener.add(l);
	}

	public static void removeAllEditorListener(IEditorRebuildListener l) {
		if (allEditorListener == null)
			allEditorListener = new CopyOnWriteArrayList<IEditorRebuildListener>();
		allEditorListener.remove(l);
	}

	@Override
	public boolean isUnloadable() {
		// Without a grid there is nothing loaded, so the editor reports it can be unloaded.
		if (grid != null)
			return grid.isUnloadable();
		return true;
	}

	@Override
	public void unload() throws UnloadableException {
		// unload and reload do nothing while there is no grid.
		if (grid != null)
			grid.unload();
	}

	@Override
	public void reload() throws UnloadableException {
		if (grid != null)
			grid.reload();
	}

	@Override
	public boolean isUnloaded() {
		if (grid != null)
			return grid.isUnloaded();
		return false;
	}
}
