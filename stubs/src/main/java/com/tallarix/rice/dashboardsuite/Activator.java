/* Stand-in for the maker's host program (see README, "Stand-ins"): plain, with only what the plug-in and the host example need. */
package com.tallarix.rice.dashboardsuite;

import com.tallarix.rice.dashboardsuite.system.IWindowManager;
import com.tallarix.rice.dashboardsuite.system.WindowManager;
import com.tallarix.rice.dashboardsuite.tree.ITreeRootService;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.TreeRootService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * The host bundle's activator. It publishes the program's services: the product tree
 * ({@link ProductTreeManager}, {@link ITreeRootService}) and the {@link IWindowManager}. They are
 * withdrawn by the framework when the bundle stops.
 */
public class Activator implements BundleActivator {
	public static final String PLUGIN_ID = "com.tallarix.rice.dashboardsuite";

	private static BundleContext context;

	/** The host bundle's context, or null while the bundle is not started. */
	public static BundleContext getBundleContext() {
		return context;
	}

	@Override
	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		ProductTreeManager trees = new ProductTreeManager();
		bundleContext.registerService(ProductTreeManager.class, trees, null);
		bundleContext.registerService(ITreeRootService.class, new TreeRootService(trees), null);
		bundleContext.registerService(IWindowManager.class, new WindowManager(), null);
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		context = null;
	}
}
