/*
 * Hosts a Swing text editor for ogScript and widget-descriptor files inside an Eclipse editor
 * part, embedding it through an SWT-hosted Swing frame. The workbench calls init first, then
 * createPartControl, whose AWT callback builds the TextFileEditor in a mode chosen from the
 * input's extension and registers the frame's root pane in a static map, so other code can find
 * the editor from a Swing component or a file. Property changes from the text editor are re-posted
 * to the SWT display thread to update the dirty flag and part name. File inputs save directly,
 * while URL inputs go through save-as.
 */
package com.tallarix.rice.graphnav;

import com.tallarix.common.graphnav.ui.TextFileEditor;
import com.tallarix.common.lnf.rice.util.SWTSwingFriendlyFrame;
import com.tallarix.common.lnf.rice.util.SafeSwingInvokeAndWait;
import com.tallarix.common.oglml.utils.IUnloadable;
import com.tallarix.common.oglml.utils.UnloadableException;
import com.tallarix.rice.dashboardsuite.editor.FileEditorInput;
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

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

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
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also listens for Swing ChangeEvents through stateChanged, turning them into workbench dirty
 * notifications.
 */
public class APIEditorUI extends EditorPart implements ChangeListener, IUnloadable {

	public static final String EDITOR_ID = "com.tallarix.rice.graphnav.APIEditorUI";

	private static Logger log = LoggerFactory.getLogger(APIEditorUI.class);
	
	/**
	 * Save-as helper tied to one editor; the file type it offers follows the editor's current XML
	 * or ogScript mode at save time.
	 */
	public static class SaveGridAs extends AbstractSaveAsHelper {
		private APIEditorUI editor;

		protected File getCurrentFile() {
			if(editor.getEditorInput() instanceof URLEditorInput) {
				//Unsaved files should always call a save as dialog because
				//there is no file to save to.
				return null;
			}
			// Any input that is not URL-backed is cast to FileEditorInput here.
			return ((FileEditorInput)editor.getEditorInput()).getFile();
		}
		
		public SaveGridAs(APIEditorUI editor) {
			this.editor = editor;
		}
		
		protected String getCurrentExt() {
			return editor.getExtension();
		}
		
		protected String[] getFileTypeNames() {
			return new String[] {editor.getExtensionName()};
		}

		protected String[] getFileTypeExts() {
			return new String[] {editor.getExtension()};
		}
		
		protected String getDisplayName() {
			return editor.getTitle();
		}
		
		/**
		 * A null target means nothing is saved. The extension test runs on the lower-cased name,
		 * so "Main.OGSCRIPT" is kept as-is while "main" becomes "main.ogscript".
		 */
		public void doSaveAs(File saveAs, Map<String,Object> settings, IProgressMonitor monitor) {
			if(saveAs == null) {
				return;
			}
			if(!saveAs.getName().toLowerCase().endsWith(getCurrentExt())) {
				saveAs = new File(saveAs.getParentFile(), saveAs.getName()+getCurrentExt());
			}
			IEditorInput input = editor.getEditorInput();
			// A file input is retargeted in place. A URL input is replaced by a FileEditorInput
			// that keeps the same image descriptor URL, so the doSave call below now takes the
			// direct file-writing branch.
			if(input instanceof FileEditorInput) {
				((FileEditorInput)editor.getEditorInput()).setFile(saveAs);
			}
			else if(input instanceof URLEditorInput) {
				URL url = ((URLEditorInput)input).getImageDescriptorURL();
				editor.setInput(new FileEditorInput(url,saveAs.getAbsolutePath()));
			}
			editor.doSave(monitor);
		}
	};
	
	/**
	 * Keyed by each editor's Swing root pane. Entries are added only after the Swing control has
	 * loaded its script and are removed in disposeAWTInEDT, so an editor whose control is not
	 * built yet is not found by either getEditor.
	 */
	private static Map<JRootPane, APIEditorUI> allPanels = new HashMap<JRootPane, APIEditorUI>();
	
	/**
	 * Given a Swing component, finds the editor that contains it
	 */
	public static APIEditorUI getEditor(JComponent comp) {
		// A component not yet placed in any window has no root pane and yields null.
		JRootPane root = SwingUtilities.getRootPane(comp);
		if (root == null) {
			return null;
		}
		return allPanels.get(root);
	}
	
	/**
	 * Linear scan that matches by File.equals, which compares path names. A file missing on disk
	 * returns null before any editor is checked.
	 */
	public static APIEditorUI getEditor(File file) {
		if(file == null || !file.exists()) {
			return null;
		}
		for(APIEditorUI ui: allPanels.values()) {
			IEditorInput input = ui.getEditorInput();
			if(input instanceof FileEditorInput) {
				File theFile = ((FileEditorInput)input).getFile();
				if(theFile != null) {
					if(theFile.equals(file)) {
						return ui;
					}
				}
			}
		}
		return null;
	}
	
	private TextFileEditor tfe;
	private SWTSwingFriendlyFrame swingFrame;
	/**
	 * A reference to the parent of the <code>swingFrame</code>.
	 */
	private Composite parent;

	/**
	 * Last dirty state seen by stateChanged, kept so PROP_DIRTY fires only on a change.
	 */
	private boolean dirty = false;
	
	private SaveGridAs saveGrid;
	
	/**
	 * Created in init from the input's image descriptor and disposed in dispose.
	 */
	private Image image = null; 

	/**
	 * partActivated runs for any part in the page, not only this editor. partClosed detaches the
	 * listener once this editor closes.
	 */
	@SuppressWarnings("deprecation")
	private IPartListener partListener = new IPartListener() {
		
		public void partActivated(IWorkbenchPart part) {
			updateActionStates();
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
			if(part == APIEditorUI.this)
				part.getSite().getPage().removePartListener(this);
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		public void partOpened(IWorkbenchPart part) {
		}
		
	};
	
	/**
	 * Each EditorAction adds itself here when constructed, in creation order.
	 */
	private Collection<EditorAction> actions = new LinkedList<EditorAction>();

	public class EditorAction extends Action {
		
		public EditorAction(String actionID, String text) {
			super(text);
			setId(actionID);
			actions.add(this);
		}
		
		public EditorAction(String actionID) {
			this.setId(actionID);
			actions.add(this);
		}
		
		public void run() {
		}
		
	};
	

	/**
	 * Toolbar positions in SWT and AWT coordinates; this class only stores and returns them.
	 */
	private Point toolbarLocation = null;
	
	public Point getToolbarLocation() {
		return toolbarLocation;
	}
	
	public void setToolbarLocation(Point toolbarLocation) {
		this.toolbarLocation = toolbarLocation;
	}
	
	private java.awt.Point swingToolbarLocation = null;

	public java.awt.Point getSwingToolbarLocation() {
		return swingToolbarLocation;
	}

	public void setSwingToolbarLocation(java.awt.Point toolbarLocation) {
		this.swingToolbarLocation = toolbarLocation;
	}

	public APIEditorUI(){
		super();
		// The helper keeps a back-reference and reads this editor's input and extension only when
		// a save runs.
		saveGrid = new SaveGridAs(this);
	}

	/**
	 * Reads tfe, so it is valid only after createSwingPartControl has built the text editor.
	 */
	public String getExtensionName(){
		if(tfe.isXml()) {
			return "Widget Descriptor (*.widgetdescriptor)";
		}
		return "API ogScript File (*.ogscript)";
	}
	
	public String getExtension(){
		if(tfe.isXml()) {
			return ".widgetdescriptor";
		}
		return ".ogscript";
	}

	/**
	 * Create the control from the Swing peer.
	 */
	public void createPartControl(final Composite parent){
		// Registered before anything else; the listener removes itself in partClosed.
		getSite().getPage().addPartListener(partListener);
		this.parent = parent;
		// topComp holds the Swing frame. The global handlers below bind the workbench's cut, copy,
		// paste, undo, redo and refresh commands to EditorAction instances.
		Composite topComp = new Composite(parent, SWT.NULL);
		// Get actions.

		
		getEditorSite().getActionBars().setGlobalActionHandler(
						ActionFactory.CUT.getId(), 
						new EditorAction(ActionFactory.CUT.getId()));
		
		getEditorSite().getActionBars().setGlobalActionHandler(
				ActionFactory.COPY.getId(), 
				new EditorAction(ActionFactory.COPY.getId()));
		
		getEditorSite().getActionBars().setGlobalActionHandler(
				ActionFactory.PASTE.getId(), 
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

		// Zero margins and spacing let the one-column grid give the whole area to the frame, whose
		// layout data grabs space on both axes.
		GridLayout glayout = new GridLayout(1, false);
		glayout.horizontalSpacing = 0;
		glayout.verticalSpacing = 0;
		glayout.marginHeight = 0;
		glayout.marginWidth = 0;
		topComp.setLayout(glayout);
		
		// create the swing frame
		swingFrame = SWTSwingFriendlyFrame.createWithAWTCallback(topComp, new Runnable() {
			// Runs once the AWT side exists. A load failure is shown in a dialog, and the root
			// pane is validated either way.
			public void run() {
				try {
					createSwingPartControl();
				} catch (IOException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(null, e.getMessage(), "Open Failed", JOptionPane.ERROR_MESSAGE);
				}
				hardRefreshInEDT();
			}
		});
		swingFrame.getComposite().setLayoutData(new GridData(SWT.FILL,SWT.FILL, true,true, 1,1));

	}
	
	/**
	 * Creates the swing part control
	 */
	public void createSwingPartControl() throws IOException{
		// Only an exact ".ogscript" extension selects the non-XML mode. For a URL the extension is
		// taken from its external form, so ".../lib/x.widgetdescriptor" gives ".widgetdescriptor".
		IEditorInput input = getEditorInput();
		URL url=null;
		File file=null;
		String extension = null;
		if(input instanceof FileEditorInput) {
			file = ((FileEditorInput)input).getFile();
			// The extension keeps its leading dot, so ".OGSCRIPT" lowercases to ".ogscript". A
			// file name with no dot is taken whole, which opens it in XML mode.
			extension = file.getName().toLowerCase().substring(Math.max(0, file.getName().lastIndexOf('.')));
		}
		else if(input instanceof URLEditorInput) {
			url = ((URLEditorInput)input).getFile();
			extension = url.toExternalForm().toLowerCase().substring(Math.max(0, url.toExternalForm().lastIndexOf('.')));
		}

		// The flag is true for every extension except ".ogscript"; getExtension and
		// getExtensionName later read the mode back through isXml.
		tfe = new TextFileEditor(!".ogscript".equals(extension));
		// Lets code that holds only Swing components reach this part through the root pane's
		// "part" client property.
		this.swingFrame.getRootPane().putClientProperty("part", this);
		this.swingFrame.getContentPane().setLayout(new BorderLayout());
		this.swingFrame.getContentPane().add(tfe, BorderLayout.CENTER);
		if(file != null) {
			tfe.setScript(file);
		}
		else if(url != null) {
			tfe.setScript(url);
		}
		// If loading throws, the method exits before this point, so the editor stays out of
		// allPanels and gets no property listeners.
		allPanels.put(this.swingFrame.getRootPane(), this);
		setPropertyChangeListener();
		tfe.requestFocusInWindow();
		updateActionStates();
	}

	/**
	 * Each event is re-posted asynchronously to the frame's display and dropped while swingFrame
	 * is null. For "unloaded", the part name gets a "^" prefix while unloaded, so "main.ogscript"
	 * shows as "^main.ogscript" and reverts on reload.
	 */
	private void setPropertyChangeListener() {
		/**
		 * Some of the changes to the underlying TextFileEditor have to do with SWT, and therefore have to be performed on the Main Thread
		 */
		PropertyChangeListener pcl = new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				if (swingFrame != null) {
					swingFrame.getComposite().getDisplay().asyncExec(new Runnable() {
						@Override
						public void run() {
							switch(evt.getPropertyName()) {
								case "dirty":
									firePropertyChange(IEditorPart.PROP_DIRTY);
									break;
								case "unloaded":
									if(isUnloaded()) {
										setPartName("^" + getEditorInput().getName());
									}
									else {
										setPartName(getEditorInput().getName());
									}
									firePropertyChange(IEditorPart.PROP_TITLE);
									break;
							}
						}
					});
				}
			}
		};
		tfe.addPropertyChangeListener("dirty", pcl);
		tfe.addPropertyChangeListener("unloaded", pcl);
	}
	
	public SWTSwingFriendlyFrame getFrame(){
		return swingFrame;
	}
	
	/**
	 * The tfe check skips map removal when the control was never built and makes a second call do
	 * nothing.
	 */
	protected void disposeAWTInEDT() {
		if(tfe != null) {
			allPanels.remove(this.swingFrame.getRootPane());
			tfe = null;
		}
	}
	/**
	 * Dispose resources
	 */
	public void dispose(){
		// Off the event thread the Swing cleanup is only queued, so it may run after the SWT frame
		// and image below are disposed.
		if(SwingUtilities.isEventDispatchThread() == false) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					disposeAWTInEDT();
				}
			});
		}
		else {
			disposeAWTInEDT();
		}

		//Finally, dispose the swingFrame
		swingFrame.dispose();
		
		if(image != null) {
			image.dispose();
		}
		
		super.dispose();
	}
	
	/**
	 * Validates the embedded frame's Swing layout after its content has been added.
	 */
	protected void hardRefreshInEDT() {
		getFrame().getRootPane().validate();
	}
	
	/**
	 * With a file input but no text editor yet, nothing is written. Any other input goes through
	 * save-as.
	 */
	public void doSave(IProgressMonitor monitor) {
		IEditorInput input = this.getEditorInput();
		if(input instanceof FileEditorInput) {
			if(tfe != null) {
				// The Swing thread writes the file and clears the dirty flag. If the write fails,
				// the editor stays dirty, the user is told, and the cancelled monitor tells the
				// workbench that nothing was saved.
				SafeSwingInvokeAndWait.dispatch(new Runnable() {
					public void run() {
						try {
							tfe.saveToFile(((FileEditorInput)input).getFile());
							tfe.markClean();
						} catch (IOException e) {
							e.printStackTrace();
							if(monitor != null)
								monitor.setCanceled(true);
							JOptionPane.showMessageDialog(null, e.getMessage(), "Save Failed", JOptionPane.ERROR_MESSAGE);
						}
					}
				});
			}
		}
		else {
			doSaveAs(monitor);
		}
	}

	public void doSaveAs() {
		doSaveAs(new NullProgressMonitor());
	}
	/**
	 * The monitor gets a single 100-unit step with no intermediate progress. The part name is
	 * refreshed afterwards because save-as may have replaced the input.
	 */
	public void doSaveAs(IProgressMonitor monitor) {
		if(monitor != null) {
			monitor.beginTask("Saving file", 100);
		}
		saveGrid.doSaveAs();
		if(monitor != null) {
			monitor.worked(100);
			monitor.done();
		}
		setPartName(getEditorInput().getName());
		firePropertyChange(PROP_TITLE);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.EditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input)
		throws PartInitException {
		// Site and input must be set first, since the name and image come from the input.
		setSite(site);
		setInput(input);
		setPartName(input.getName());
		ImageDescriptor desc = input.getImageDescriptor();
		if(desc != null) {
			// One image is created per editor instance; it is released in dispose.
			image = input.getImageDescriptor().createImage();
			this.setTitleImage(image);
		}
		firePropertyChange(PROP_TITLE);
	}

	/**
	 * Reports clean until the Swing control has been created.
	 */
	public boolean isDirty(){
		if(tfe != null){
			return tfe.isDirty();
		}
		return false;
	}

	public boolean isSaveAsAllowed(){
		return true;
	}

	/**
	 * Change the targeted focus.
	 */
	public void setFocus(){
		// Skips focusing once the frame's SWT side has been disposed.
		if(!getFrame().isDisposed()) {
			getFrame().setFocus();
		}
	}


	
	/**
	 * PROP_DIRTY fires only when the state flips, for example from clean to dirty, and the event
	 * is posted asynchronously to the default display.
	 */
	public void stateChanged(ChangeEvent e) {
		boolean newDirty = isDirty();
		if(dirty != newDirty)
		{
			dirty = newDirty;
			Display.getDefault().asyncExec(new Runnable() {	
				public void run() {
					firePropertyChange(PROP_DIRTY);	
				}
			});			
		}
	}
	
	protected void updateActionStates() {
	}

	/**
	 * With no text editor yet, the editor is reported as unloadable.
	 */
	public boolean isUnloadable() {
		if(tfe != null) {
			return tfe.isUnloadable();
		}
		return true;
	}
	@Override
	public void unload() throws UnloadableException {
		if(this.isUnloadable() && swingFrame != null && tfe != null) {
			if(Display.getCurrent() == null) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							unload();
						} catch (UnloadableException e) {
							log.warn("Unable to unload panel " + e.getMessage());
						}
					}
				});
			}
			else {
				tfe.unload();
			}
		}
	}

	@Override
	public void reload() throws UnloadableException {
		if(this.isUnloaded() && swingFrame != null && tfe != null) {
			if(Display.getCurrent() == null) {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						try {
							reload();
						} catch (UnloadableException e) {
							log.warn("Unable to unload panel " + e.getMessage());
						}
					}
				});
			}
			else {
				tfe.reload();
			}
		}
		
	}

	@Override
	public boolean isUnloaded() {
		if(tfe != null) {
			return tfe.isUnloaded();
		}
		return false;
	}

}
