/* Stand-in for the maker's host program (see README, "Stand-ins"): plain, with only what the plug-in needs to run. */
package com.tallarix.rice.dashboardsuite.app;

import com.tallarix.rice.keymaps.commandconfig.ICommandLabelProvider;
import com.tallarix.rice.keymaps.commandconfig.IParameterizationProvider;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * The program's key-binding configuration, reduced to its core: for a command contributed to the
 * extension point commandConfigurations, it shows the contributed parameter page in a wizard
 * dialog, names the configured command with the contributed label provider (in the window's
 * status line) and runs it.
 */
public class ConfigureCommandHandler extends AbstractHandler {
	public static final String EXTENSION_POINT = "com.tallarix.rice.dashboardsuite.commandConfigurations";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		for (IConfigurationElement config : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			try {
				Command command = window.getService(ICommandService.class).getCommand(config.getAttribute("commandId"));
				IParameterizationProvider provider = (IParameterizationProvider) config.createExecutableExtension("parameterizationProvider");
				provider.setCommand(command);
				Wizard wizard = new Wizard() {
					@Override
					public boolean performFinish() {
						return true;
					}
				};
				wizard.setWindowTitle("Configure " + command.getName());
				wizard.addPage((IWizardPage) provider);
				if (new WizardDialog(window.getShell(), wizard).open() != WizardDialog.OK)
					return null;
				ParameterizedCommand configured = new ParameterizedCommand(command, provider.getParameterizations());
				ICommandLabelProvider labels = (ICommandLabelProvider) config.createExecutableExtension("labelProvider");
				window.getWorkbench().getService(IHandlerService.class).executeCommand(configured, null);
				showStatus(window, labels.getDisplayName(configured));
				return configured;
			} catch (CoreException | org.eclipse.core.commands.common.CommandException e) {
				throw new ExecutionException("Could not configure " + config.getAttribute("commandId"), e);
			}
		}
		return null;
	}

	private static void showStatus(IWorkbenchWindow window, String message) {
		IWorkbenchPart part = window.getActivePage() == null ? null : window.getActivePage().getActivePart();
		IActionBars bars = null;
		if (part != null && part.getSite() instanceof IViewSite)
			bars = ((IViewSite) part.getSite()).getActionBars();
		else if (part != null && part.getSite() instanceof IEditorSite)
			bars = ((IEditorSite) part.getSite()).getActionBars();
		if (bars != null)
			bars.getStatusLineManager().setMessage(message);
	}
}
