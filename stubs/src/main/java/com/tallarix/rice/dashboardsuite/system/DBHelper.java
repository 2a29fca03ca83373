/* Stand-in for the maker's host program (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.system;

import com.tallarix.rice.dashboardsuite.Activator;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/** Access to the program's services. */
public class DBHelper {
	private static final DBHelper instance = new DBHelper();

	public static DBHelper getDefault() {
		return instance;
	}

	/** The {@link IWindowManager} service, or null when the host bundle is not running. */
	public IWindowManager getWindowManager() {
		BundleContext context = Activator.getBundleContext();
		if (context == null)
			return null;
		ServiceReference<IWindowManager> ref = context.getServiceReference(IWindowManager.class);
		return ref == null ? null : context.getService(ref);
	}
}
