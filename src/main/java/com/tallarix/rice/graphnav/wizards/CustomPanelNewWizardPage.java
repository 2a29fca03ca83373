package com.tallarix.rice.graphnav.wizards;

import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.graphnav.GNActivator;
import com.tallarix.rice.graphnav.TemplateObject;

import java.io.File;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The &quot;New&quot; wizard page allows setting the container for the new
 * file as well as the file name. The file name's extension is forced to the
 * one of the selected template.
 */

public class CustomPanelNewWizardPage extends WizardPage {
	private Text containerText;
	private Text fileText;
	private ListViewer templateList;
	private ISelection selection;
	private Button addToNavigator;

	/**
	 * Constructor for CustomPanelNewWizardPage.
	 * 
	 * @param selection
	 */
	public CustomPanelNewWizardPage(ISelection selection) {
		super("wizardPage");
		setTitle("New CustomPanel File");
		setDescription("DashBoard's PanelBuilder feature allows you to create completely customized user interfaces.  Select a file and a template to get started.");
		setImageDescriptor(GNActivator.getImageDescriptor("icons/new-grid.gif"));
		this.selection = selection;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		container.setLayout(layout);
		layout.numColumns = 3;
		layout.verticalSpacing = 9;
		Label label = new Label(container, SWT.NULL);
		label.setText("&Folder:");

		containerText = new Text(container, SWT.BORDER | SWT.SINGLE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		containerText.setLayoutData(gd);
		Button button = new Button(container, SWT.PUSH);
		button.setText("Browse...");
		button.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				handleBrowse();
			}});
		label = new Label(container, SWT.NULL);
		label.setText("&File name:");

		fileText = new Text(container, SWT.BORDER | SWT.SINGLE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		fileText.setLayoutData(gd);
		// The empty labels fill unused cells of the three-column grid so the checkbox and template
		// list line up under the text fields.
		label = new Label(container, SWT.NULL);
		label = new Label(container, SWT.NULL);
		addToNavigator = new Button(container, SWT.CHECK);
		addToNavigator.setText("Add to file navigator");
		addToNavigator.setSelection(true);
		label = new Label(container, SWT.NULL);
		label = new Label(container, SWT.NULL);
		label.setText("&Template:");
		gd = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
		label.setLayoutData(gd);
		templateList = new ListViewer(container, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY);
		gd = new GridData(GridData.FILL_BOTH);
		templateList.getList().setLayoutData(gd);
		label = new Label(container, SWT.NULL);
		// Runs before the modify listeners are added, so the initial setText calls do not trigger
		// validation or renumbering; dialogChanged is called once explicitly at the end instead.
		initialize();
		containerText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Keep the default file name unique within the new folder.
				if("New CustomPanel.grid".equals(getFileName())){
					String name = "New CustomPanel.grid";
					File dir = getContainerName();
					if( dir != null ){
						File checkFile = new File(dir, name);
						int counter = 2;
						// Probes "New CustomPanel2.grid", "New CustomPanel3.grid" and so on until
						// a free name is found; an absent folder yields no matches and keeps the
						// default.
						while( checkFile.exists() ){
							name = "New CustomPanel" + counter + ".grid";
							checkFile = new File(dir, name);
							counter += 1;
						}
					}
					fileText.setText(name);
				}
				dialogChanged();
			}
		});
		fileText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				dialogChanged();
			}
		});

		fileText.addFocusListener(new FocusListener(){
			@Override
			public void focusGained(FocusEvent e) {
				String[] nameAndExtension = TemplateObject.splitOnExtension( fileText.getText() );
				// Places the caret just before the extension so typing edits the base name, e.g.
				// at 15 for "New CustomPanel.grid".
				fileText.setSelection( nameAndExtension[0].length() );
			}
			@Override
			public void focusLost(FocusEvent e) {}});

		templateList.getList().addSelectionListener(new SelectionListener(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				dialogChanged();
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {}});

		dialogChanged();
		setControl(container);
	}

	/**
	 * Tests if the current workbench selection is a suitable container to use.
	 */

	private void initialize() {
		// The initial selection could contain the target container
		if (selection != null && !selection.isEmpty()
				&& selection instanceof IStructuredSelection) {
			IStructuredSelection ssel = (IStructuredSelection) selection;
			// Multiple selected elements give no single target container, so the field is left as
			// is; the name and the templates are still set up below.
			Object obj = ssel.size() > 1 ? null : ssel.getFirstElement();
			if (obj instanceof IResource) {
				IContainer container;
				if (obj instanceof IContainer)
					container = (IContainer) obj;
				else
					container = ((IResource) obj).getParent();
				containerText.setText(container.getFullPath().toString());
			}
		}
		// The remembered path and the active navigator selection override the folder taken from
		// the wizard selection, since containerText is set again below when a valid directory is
		// found.
		IDialogSettings settings = GNActivator.getDefault().getDialogSettings();
		String lastPath = settings.get("fileNavigator.lastPath");
		// The selection service could have the selected directory
		ISelection selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
		if( selection instanceof IStructuredSelection ){
			Object selected = ((IStructuredSelection) selection).getFirstElement();
			if( selected instanceof TreeObject){
				Object file = ((TreeObject) selected).getClientProperty("file");
				if( file instanceof File ){
					if( ((File) file).isDirectory() ){
						lastPath = ((File) file).getAbsolutePath();
					}else{
						lastPath = ((File) file).getParent();
					}
				}
			}
		}
		File dir = null;
		if( lastPath != null && lastPath.isEmpty() == false ){
			dir = new File(lastPath);
			// A remembered path that no longer exists or is a file is discarded, leaving the
			// folder field unchanged and the default name unnumbered.
			if( dir.exists() && dir.isDirectory() ){
				containerText.setText(dir.getAbsolutePath());
			}else{
				dir = null;
			}
		}
		// Start with a unique grid filename.
		String name = "New CustomPanel.grid";
		if( dir != null ){
			File checkFile = new File(dir, name);
			int counter = 2;
			while( checkFile.exists() ){
				name = "New CustomPanel" + counter + ".grid";
				checkFile = new File(dir, name);
				counter += 1;
			}
		}
		fileText.setText(name );
		initTemplateList();
	}
	
	private void initTemplateList() {
		TemplateObject selection = null;
		TemplateObject[] layoutTemplate = TemplateObject.collectTemplates("grid");
		templateList.add(layoutTemplate);
		// Assumes collectTemplates returns at least one template; an empty array throws here.
		selection = layoutTemplate[0];
		templateList.setSelection(new StructuredSelection(selection));
	}

	/**
	 * Uses a directory dialog to choose the new value for the container field.
	 */

	private void handleBrowse() {
		IDialogSettings settings = GNActivator.getDefault().getDialogSettings();
		String lastPath = settings.get("fileNavigator.lastPath");
		// The dialog is parented to a new child shell of the active shell rather than the wizard
		// shell; that shell is disposed once the dialog closes.
		Shell shell = new Shell(Display.getCurrent().getActiveShell());
		DirectoryDialog dialog = new DirectoryDialog(shell);
		dialog.setFilterPath(lastPath);
		// A null result means the dialog was cancelled, and the settings and field are left
		// untouched.
		String newDir = dialog.open();
		shell.dispose();
		if( newDir != null ){
			savePathToSettings(newDir);
		}
	}
	
	public boolean savePathToSettings(String newDir) {
		IDialogSettings settings = GNActivator.getDefault().getDialogSettings();
		File myFile = new File(newDir);
		// A missing folder is created, including parents; if creation fails, nothing is stored and
		// false is returned.
		if( !myFile.exists() ){
			if(!myFile.mkdirs() )
				return false;
		}
		// Guards the widget update so this method can also run when the page has no live control
		// or is called off the UI thread; the path is still saved.
		if( containerText != null && !containerText.isDisposed() && Display.getCurrent() != null ){
			containerText.setText(myFile.getAbsolutePath());
		}
		// Stores the absolute path so the next browse and the next wizard start from this folder.
		settings.put("fileNavigator.lastPath", myFile.getAbsolutePath());
		return true;
	}
	
	/**
	 * Ensures that both text fields are set and that the container exists. Ensures
	 * that the file does not exist for a new file. Ensures that the file name
	 * matches the extension of the selected template.
	 */

	private void dialogChanged() {
		File container = getContainerName();
		String fileName = getFileName();
		TemplateObject selectedTemplate = getTemplate();
		if( selectedTemplate != null ){
			// Make sure this file name is what it should be, if we don't have
			// one for the template (like template), pass it along.
			String [] currentFileName = TemplateObject.splitOnExtension( fileText.getText() );
			String templateExtension = selectedTemplate.getTemplateExtension();
			if( templateExtension == null){
				// With no template extension the field shows ".*" while getFileName appends
				// nothing, so the name checked for existence below lacks the ".*" the user sees.
				currentFileName[1] =  ".*";
			}else{
				currentFileName[1] = templateExtension;				
			}
			String newFileName = currentFileName[0] + currentFileName[1];
			// Rewrites the field only when the extension differs; setText fires the modify
			// listener again, which re-enters this method, and the second pass finds the name
			// unchanged so the loop stops.
			if( !newFileName.equals( fileText.getText() )){
				fileText.setText(newFileName);
				fileText.setSelection( currentFileName[0].length() );
			}
			// A name that is only an extension, e.g. ".grid", leaves an empty base and is rejected
			// before the folder is checked.
			if( currentFileName[0].isEmpty() ){
				updateStatus("File name must be specified");
				return;
			}
		}
		if (container == null) {
			updateStatus("File directory must be specified");
			return;
		}

		if (container.exists() && !container.isDirectory()) {
			updateStatus("Cannot use " + containerText.getText() + " as directory");
			return;
		}

		if (fileName.trim().length() == 0) {
			updateStatus("File name must be specified");
			return;
		}
		// Rejects names containing a separator after the first character, e.g. "a/b.grid" or
		// "a\b.grid"; a single leading separator still passes this test.
		if (fileName.replace('\\', '/').indexOf('/', 1) > 0) {
			updateStatus("File name must be valid");
			return;
		}
		File checkFile = new File(container, fileName);
		if( checkFile.exists() ){
			updateStatus("File " + fileName + " already exists");
			return;
		}
		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// The page is complete only when there is no error message.
		setPageComplete(message == null);
	}
	
	public boolean isAddToFileNavigator(){
		return addToNavigator.getSelection() ? true : false;
	}

	public File getContainerName() {
		if( containerText.getText().trim().length() == 0 ){
			return null;
		}else{
			return new File(containerText.getText());  
		}
	}

	/**
	 * Returns the name with the selected template's extension forced on, or null when no template
	 * is selected.
	 */
	public String getFileName() {
		TemplateObject selectedTemplate = getTemplate();
		if( selectedTemplate != null ){
			// Make sure this file name is what it should be, if we don't have
			// one for the template (like template), pass it along.
			String [] currentFileName = TemplateObject.splitOnExtension( fileText.getText() );
			String templateExtension = selectedTemplate.getTemplateExtension();
			if( templateExtension == null){
				currentFileName[1] = "";
			}else{
				currentFileName[1] = templateExtension;				
			}
			return currentFileName[0] + currentFileName[1];
		}else{
			return null;
		}
	}

	public TemplateObject getTemplate(){
		// Returns null when nothing is selected in the template list.
		return (TemplateObject)((IStructuredSelection)templateList.getSelection()).getFirstElement();
	}
}
