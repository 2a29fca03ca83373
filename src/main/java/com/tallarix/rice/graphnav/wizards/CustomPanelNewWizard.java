/*
 * Implements a new-file wizard with a single page that collects a directory, a file name, a
 * template and a navigator option. performFinish copies those values into finals and runs doFinish
 * as a forked, non-cancelable progress operation. doFinish validates the target, copies the
 * template, and then queues two UI-thread tasks: one adds the file to the navigator by
 * reconnecting or reloading the selected folder node, or otherwise by running an add command, and
 * the other opens the file in an editor. Validation and copy failures surface as a CoreException,
 * which is wrapped, shown in an error dialog, and makes finish return false so the wizard stays
 * open.
 */
package com.tallarix.rice.graphnav.wizards;

import com.tallarix.rice.dashboardsuite.editor.FileEditorInput;
import com.tallarix.rice.dashboardsuite.tree.IReloadableObject;
import com.tallarix.rice.dashboardsuite.tree.ReloadException;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.util.IDisconnectableObject;
import com.tallarix.rice.graphnav.GNActivator;
import com.tallarix.rice.graphnav.TemplateObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;

/**
 * Wizard that creates a new CustomPanel file from a template in the
 * chosen directory and opens it for editing.
 */

public class CustomPanelNewWizard extends Wizard implements INewWizard
{
	public static final String ID = "com.tallarix.rice.graphnav.wizards.OpenRoadNewWizard";
	private CustomPanelNewWizardPage page;
	private ISelection selection;
	/**
	 * Fixed shell size applied in createPageControls.
	 */
	private static final int SHELL_WIDTH = 625;
	private static final int SHELL_HEIGHT = 450;

	/**
	 * Constructor for CustomPanelNewWizard.
	 */
	public CustomPanelNewWizard()
	{
		super();
		// Lets getContainer().run show the operation's progress inside the wizard dialog.
		setNeedsProgressMonitor(true);
	}

	/**
	 * Adding the page to the wizard.
	 */

	public void addPages()
	{
		// Uses the selection stored by init; if init has not run yet, the page receives null.
		page = new CustomPanelNewWizardPage(selection);
		addPage(page);
	}

	/**
	 * This method is called when 'Finish' button is pressed in
	 * the wizard. We will create an operation and run it
	 * using wizard as execution context.
	 */
	public boolean performFinish()
	{
		// Page values are read here on the UI thread, because the operation below runs on a worker
		// thread.
		final File containerName = page.getContainerName();
		final String fileName = page.getFileName();
		final TemplateObject template = page.getTemplate();
		final boolean addToNav = page.isAddToFileNavigator();
		final boolean addXPression = page.isAddToFileNavigator();
		
		IRunnableWithProgress op = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor) throws InvocationTargetException
			{
				try
				{
					doFinish(containerName, fileName, template, addToNav, addXPression, monitor);
				} 
				catch (CoreException e)
				{
					throw new InvocationTargetException(e);
				} 
				finally
				{
					monitor.done();
				}
			}
		};
		try
		{
			// fork=true runs doFinish off the UI thread; cancelable=false means
			// InterruptedException is the only path that returns false without a dialog.
			getContainer().run(true, false, op);
		} 
		catch (InterruptedException e)
		{
			return false;
		} 
		catch (InvocationTargetException e)
		{
			// The target is the CoreException from throwCoreException, so the dialog shows its
			// status message, for example "File a.cp already exists.".
			Throwable realException = e.getTargetException();
			MessageDialog.openError(getShell(), "Error", realException.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * The worker method. It copies the template into the directory
	 * (failing if the file already exists), optionally adds the file
	 * to the navigator, and opens the editor on the newly created file.
	 */
	private void doFinish(	final File directory,
							final String fileName, 
							final TemplateObject template,
							final boolean addToNav,
							final boolean addXPression,
							IProgressMonitor monitor)
			throws CoreException
	{
		monitor.beginTask("Creating " + fileName, 2);
		
		// The path is saved before validation, so a directory that fails the check below is still
		// remembered.
		page.savePathToSettings(directory.getAbsolutePath());

		// throwCoreException always throws, so each failed check here ends doFinish.
		if ((!directory.exists()) || (!directory.isDirectory()))
		{
			throwCoreException("Directory \"" + directory.getName() + "\" does not exist.");
		}

		File file = new File(directory, fileName);
		if (file.exists())
		{
			throwCoreException("File " + fileName + " already exists.");
		}		
		
		try
		{
			// copyTo returns the file it actually wrote; that file replaces the path built above
			// for the navigator and the editor.
			file = template.copyTo(directory, fileName);
		}
		catch (IOException e1)
		{
			throwCoreException("Unable to copy template to destination.");
		}

		monitor.worked(1);

		final File fileToOpen = file;
		
		monitor.setTaskName("Adding file to navigator...");
		
		if (addToNav)
		{
			// Runs asynchronously because this code is on the worker thread, while selection and
			// command services belong to the UI thread.
			getShell().getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					Object selection = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getSelectionService().getSelection();
					if (selection instanceof IStructuredSelection)
					{
						Object selected = ((IStructuredSelection)selection).getFirstElement();
						if (selected instanceof TreeObject)
						{
							Object file = ((TreeObject)selected).getClientProperty("file");
							if (file instanceof File)
							{
								// A selected file stands in for its folder: with directory dir and
								// dir/a.cp selected, the parent node of that file is the one
								// compared and refreshed.
								if (!((File)file).isDirectory())
								{
									file = ((File)file).getParentFile();
									selected = ((TreeObject)selected).getParent();
								}
								
								if (directory.equals(file))
								{
									// A matching node that is disconnected is connected, and a
									// reloadable one is reloaded; either way the add command is
									// skipped, and reload errors are ignored.
									if ((selected instanceof IDisconnectableObject) &&
										(!((IDisconnectableObject)selected).isConnected()))
									{
										((IDisconnectableObject)selected).connect();
										return;
									}
									if (selected instanceof IReloadableObject)
									{
										try
										{
											((IReloadableObject)selected).reload();
										}
										catch (ReloadException e)
										{
										
										}
										return;
									}
								}
							}
						}
					}
					
					// Fallback for any other selection: the add command gets the absolute path as
					// a parameter; a missing service or command skips it, and execution exceptions
					// are ignored.
					ICommandService cmdServ = PlatformUI.getWorkbench().getService(ICommandService.class);
					
					if (cmdServ != null)
					{
						Command cmd = cmdServ.getCommand("com.tallarix.rice.navigator.addCommand");
						
						if (cmd != null)
						{
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("com.tallarix.rice.navigator.addCommand.File", fileToOpen.getAbsolutePath());
							try
							{
								cmd.executeWithChecks(new ExecutionEvent(cmd, map, null, null));
							}
							catch (ExecutionException e)
							{

							}
							catch (NotDefinedException e)
							{

							}
							catch (NotEnabledException e)
							{

							}
							catch (NotHandledException e)
							{

							}
						}
					}
				}
				
			});
		}
		monitor.worked(1);		
		monitor.setTaskName("Opening file for editing...");
		// Queued after the navigator task on the same display, so it runs after that task; the
		// input carries the bundle icon and the absolute path.
		getShell().getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try
				{
					page.openEditor(new FileEditorInput(GNActivator.getDefault().getBundle().getResource("icons/objects_16.png"), fileToOpen.getAbsolutePath()), "com.tallarix.rice.graphnav.OpenRoadEditorUI");
				}
				catch (PartInitException e)
				{
					// The wizard is closed by now, so the window's shell carries the error.
					MessageDialog.openError(page.getWorkbenchWindow().getShell(), "Error", e.getMessage());
				}
			}
		});

		monitor.worked(1);
	}

	private void throwCoreException(String message) throws CoreException
	{
		// The status uses the plug-in id with code OK; its message becomes the text that
		// performFinish shows.
		IStatus status = new Status(IStatus.ERROR, "com.tallarix.rice.graphnav", IStatus.OK, message, null);
		throw new CoreException(status);
	}

	@Override
	public void createPageControls(Composite pageContainer)
	{
		super.createPageControls(pageContainer);
		setWindowTitle("Create new CustomPanel File");
		// The resize comes after super has built the page controls and the container shell exists.
		getContainer().getShell().setSize(SHELL_WIDTH, SHELL_HEIGHT);
	}
	
	/**
	 * We will accept the selection in the workbench to see if
	 * we can initialize from it.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection)
	{
		this.selection = selection;
	}
}
