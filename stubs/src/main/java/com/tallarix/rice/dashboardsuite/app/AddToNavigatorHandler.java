/* Stand-in for the maker's host program (see README, "Stand-ins"): plain, with only what the plug-in needs to run. */
package com.tallarix.rice.dashboardsuite.app;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.osgi.framework.ServiceReference;

/** The navigator's add command: adds the file given as parameter to the product tree; returns the new tree object. */
public class AddToNavigatorHandler extends AbstractHandler {
	public static final String COMMAND_ID = "com.tallarix.rice.navigator.addCommand";
	public static final String FILE_PARAMETER = "com.tallarix.rice.navigator.addCommand.File";

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		String path = event.getParameter(FILE_PARAMETER);
		if (path == null)
			throw new ExecutionException("No file given");
		ServiceReference<ProductTreeManager> ref = Activator.getBundleContext().getServiceReference(ProductTreeManager.class);
		if (ref == null)
			throw new ExecutionException("No product tree");
		ConnectionSettings settings = new ConnectionSettings();
		settings.setPersistentSetting("file", path);
		TreeObject added = Activator.getBundleContext().getService(ref).addProduct(settings, true);
		if (added == null)
			throw new ExecutionException("No product could be made from " + path);
		return added;
	}
}
