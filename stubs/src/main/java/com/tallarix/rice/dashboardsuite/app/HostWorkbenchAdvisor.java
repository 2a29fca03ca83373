/* Stand-in for the maker's host program (see README, "Stand-ins"): plain, with only what the plug-in needs to run. */
package com.tallarix.rice.dashboardsuite.app;

import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.common.oglml.elementfactories.IStyledElementFactory;
import com.tallarix.rice.dashboardsuite.system.DBHelper;
import com.tallarix.rice.dashboardsuite.system.IWindowManager;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The program's workbench: one window with the {@link Perspective}. After start-up it binds the
 * contributed systems for panel scripts ({@link SystemScriptObjects}), then opens the files named on
 * the command line through the window manager.
 */
public class HostWorkbenchAdvisor extends WorkbenchAdvisor {
	/** How long the files wait for the tags to be registered. */
	private static final long TAGS_TIMEOUT_MS = 30000;

	private final String[] files;

	public HostWorkbenchAdvisor(String[] files) {
		this.files = files == null ? new String[0] : files;
	}

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		configurer.setSaveAndRestore(false);
	}

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new HostWindowAdvisor(configurer);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return Perspective.ID;
	}

	@Override
	public void postStartup() {
		// Creating the contributed systems loads their classes, which starts their bundles.
		SystemScriptObjects.register();
		if (files.length > 0)
			openFilesWhenTagsAreRegistered();
	}

	/**
	 * Panels are built by the registered tag factories, which plug-ins register once the workbench
	 * runs and then publish as an {@link IStyledElementFactory} service; the files are opened when
	 * that service is there (or after a time-out).
	 */
	private void openFilesWhenTagsAreRegistered() {
		Job job = new Job("Open files") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				ServiceTracker<IStyledElementFactory, IStyledElementFactory> tracker = new ServiceTracker<IStyledElementFactory, IStyledElementFactory>(
						Activator.getBundleContext(), IStyledElementFactory.class, null);
				tracker.open();
				try {
					tracker.waitForService(TAGS_TIMEOUT_MS);
				} catch (InterruptedException e) {
					return Status.CANCEL_STATUS;
				} finally {
					tracker.close();
				}
				IWindowManager wm = DBHelper.getDefault().getWindowManager();
				if (wm != null)
					for (String file : files)
						wm.openEditor(new File(file).getAbsoluteFile());
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}
}
