/*
 * Plug-in lifecycle that hooks this bundle's custom tags, editors and UI factories into shared
 * graphnav registries. start stores the shared instance and schedules a background job. That job
 * waits for the workbench and then hands runRegistrations to the Swing event thread. stop removes
 * most of the tag mappings, unregisters the OSGi service and shuts the GPI server down. The static
 * plugin field is the shared state: both the job and runRegistrations return early once stop has
 * cleared it, so a late job cannot register into a stopped bundle.
 */
package com.tallarix.rice.graphnav;

import com.tallarix.common.graphnav.serializer.dnd.DropSerializerRegistry;
import com.tallarix.common.graphnav.ui.GridGlass;
import com.tallarix.common.graphnav.ui.IGlassToolbar;
import com.tallarix.common.graphnav.ui.ToolbarFactory;
import com.tallarix.common.graphnav.ui.editor.StandardInsertHandlerRegistry;
import com.tallarix.common.graphnav.ui.editor.tags.DefaultTagEditorRegistry;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.IStyledElementFactory;
import com.tallarix.common.oglml.elementfactories.swing.DefaultElementFactory;
import com.tallarix.common.oglml.ogscript.OGScriptObjectFactoryRegistry;
import com.tallarix.common.oglml.swing.context.PlaceholderContext;
import com.tallarix.common.oglml.swing.context.PlaceholderContextFactory;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.util.PropertyUtils;
import com.tallarix.rice.graphnav.context.IdentifiableObjectPlaceholderContext;
import com.tallarix.rice.graphnav.extendedtageditors.ExitTagEditor;
import com.tallarix.rice.graphnav.extendedtageditors.ExtendedTagInsertHandler;
import com.tallarix.rice.graphnav.extendedtageditors.ExternalLinkTagEditor;
import com.tallarix.rice.graphnav.extendedtags.DBSystemElementFactory;
import com.tallarix.rice.graphnav.extendedtags.EmbeddedEditorStyleFactory;
import com.tallarix.rice.graphnav.extendedtags.ExternalRevealElementFactory;
import com.tallarix.rice.graphnav.extendedtags.ScreenLockElementFactory;
import com.tallarix.rice.graphnav.extendedtags.SuperStatusElementFactory;
import com.tallarix.rice.graphnav.extendedtags.browsers.BrowserElementFactoryProvider;
import com.tallarix.rice.graphnav.extendedtags.licensedcomponent.LicensedComponentElementFactory;
import com.tallarix.rice.graphnav.gpiserver.GPIServerActivator;
import com.tallarix.rice.graphnav.ogscript.LicensingOGScriptFactory;
import com.tallarix.rice.graphnav.serializer.dnd.CSOGLMLElementSerializer;
import com.tallarix.rice.graphnav.views.SharedSwingToolBar;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.w3c.dom.Element;

/**
 * The activator class controls the plug-in life cycle
 */
public class GNActivator extends AbstractUIPlugin {

	// The plug-in ID
	public static final String PLUGIN_ID = "com.tallarix.rice.graphnav";

	// The shared instance
	private static GNActivator plugin;

	/**
	 * OSGi registration that publishes the default element factory. It is set at the end of
	 * runRegistrations and unregistered and cleared first in stop, so it stays null if
	 * registrations never ran.
	 */
	private ServiceRegistration<IStyledElementFactory> tagElementFactoryRegistration;

	/**
	 * The constructor
	 */
	public GNActivator() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Set before the job is scheduled, because the job and runRegistrations both treat null as
		// meaning the bundle has stopped.
		plugin = this;

		Job installStuff = new Job("Register Tags/Editors") {
			protected IStatus run(IProgressMonitor monitor) {
				// stop may already have cleared the shared instance before this job gets to run;
				// in that case everything is skipped.
				if (plugin == null) {
					return Status.OK_STATUS;
				}

				// With no running workbench the job reschedules itself with no delay and keeps
				// retrying until the workbench is up, so registration never happens before that.
				if (!PlatformUI.isWorkbenchRunning()) {
					schedule();
				} else {
					// Registrations touch Swing-based factories and registries, so they run on the
					// event dispatch thread rather than on the job thread, using the context that
					// start received.
					javax.swing.SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							runRegistrations(context);
						}
					});
				}

				return Status.OK_STATUS;
			}
		};

		installStuff.schedule();

		// Only the exact string "true" copies the launch flag into the system property; any other
		// value, or none, leaves the property as it was.
		if ("true".equals(PropertyUtils.getLaunchProperty("delaytabs", "-delaytabs"))) {
			System.setProperty("delaytabs", "true");
		}
		
		// update gpi server component
		GPIServerActivator.getDefault().update();
	}

	/**
	 * Factory instances are held in fields so that stop passes the same objects to
	 * unsetElementFactory that runRegistrations set.
	 */
	private final IStyledElementFactory embeddedEditorFact = new EmbeddedEditorStyleFactory();
	private final IStyledElementFactory extEditorFact = new ExternalRevealElementFactory();
	private final IStyledElementFactory lockFact = new ScreenLockElementFactory();
	private final IStyledElementFactory statusFact = new SuperStatusElementFactory();
	private final IStyledElementFactory navFactory = new DBSystemElementFactory();
	private final IStyledElementFactory licenseFact = new LicensedComponentElementFactory();

	/**
	 * Maps tag names to element factories and installs the toolbar, placeholder, tag editor,
	 * insert handler and script factory hooks. It then publishes the default element factory as a
	 * service. Publishing comes last, so any user of the service already sees every tag mapped.
	 */
	public void runRegistrations(BundleContext context) {
		if (plugin == null) {
			return;
		}

		DefaultElementFactory.getDefault().setElementFactory("licensed", licenseFact);
		DefaultElementFactory.getDefault().setElementFactory("lock", lockFact);
		// One lock factory serves three tag names: lock, fullscreen and exit.
		DefaultElementFactory.getDefault().setElementFactory("fullscreen", lockFact);
		DefaultElementFactory.getDefault().setElementFactory("exit", lockFact);
		DefaultElementFactory.getDefault().setElementFactory("nav", navFactory);
		DefaultElementFactory.getDefault().setElementFactory("ext", extEditorFact);
		DefaultElementFactory.getDefault().setElementFactory("statuscombo", statusFact);
		DefaultElementFactory.getDefault().setElementFactory("editor", embeddedEditorFact);
		DropSerializerRegistry.getDefault().registerSerializer(CSOGLMLElementSerializer.getDefault());
		DefaultElementFactory.getDefault().setElementFactory("browser",
				BrowserElementFactoryProvider.getInstance());

		// Every GridGlass toolbar becomes a SharedSwingToolBar.ViewToolbar, initialised with its
		// glass before it is returned.
		ToolbarFactory.setFactory(new ToolbarFactory() {
			public IGlassToolbar createToolbar(GridGlass glass) {
				IGlassToolbar tb = new SharedSwingToolBar.ViewToolbar();
				tb.init(glass);
				return tb;
			}

		});

		// Placeholders are built as IdentifiableObjectPlaceholderContext, with all four arguments
		// passed through unchanged.
		PlaceholderContextFactory.setFactory(new PlaceholderContextFactory() {

			public PlaceholderContext createPlaceholder(IStyledElementContext parentContext,
					String primaryIdentifier, Element definingElement,
					PlaceholderContext.RestoreDataSourceAction dataSourceAction) {
				return new IdentifiableObjectPlaceholderContext(parentContext, primaryIdentifier,
						definingElement, dataSourceAction);
			}

		});

		DefaultTagEditorRegistry.getDefault().registerEditorProvider(
				new ExternalLinkTagEditor());
		DefaultTagEditorRegistry.getDefault()
				.registerEditorProvider(new ExitTagEditor());

		// One insert handler is added for each extended tag type: external link, exit link and
		// browser.
		StandardInsertHandlerRegistry.getDefault().addInsertHandler(
				new ExtendedTagInsertHandler(ExtendedTagInsertHandler.ExtendedTagType.EXTERNAL_LINK));
		StandardInsertHandlerRegistry.getDefault().addInsertHandler(
				new ExtendedTagInsertHandler(ExtendedTagInsertHandler.ExtendedTagType.EXIT_LINK));
		StandardInsertHandlerRegistry.getDefault().addInsertHandler(
				new ExtendedTagInsertHandler(ExtendedTagInsertHandler.ExtendedTagType.BROWSER));

		OGScriptObjectFactoryRegistry.getDefault().registerFactory("licensing",
				new LicensingOGScriptFactory());
		
		tagElementFactoryRegistration = context.registerService(IStyledElementFactory.class, DefaultElementFactory.getDefault(), null);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// The published service is withdrawn before any mappings are removed, so no new consumer
		// picks up the factory partway through teardown.
		if (tagElementFactoryRegistration != null) {
			tagElementFactoryRegistration.unregister();
			tagElementFactoryRegistration = null;
		}
		
		DefaultElementFactory.getDefault().unsetElementFactory("licensed", licenseFact);
		DefaultElementFactory.getDefault().unsetElementFactory("lock", lockFact);
		DefaultElementFactory.getDefault().unsetElementFactory("fullscreen", lockFact);
		DefaultElementFactory.getDefault().unsetElementFactory("exit", lockFact);
		// navFactory is final and always holds a DBSystemElementFactory, so close always runs
		// before the nav mapping is removed.
		if (navFactory instanceof DBSystemElementFactory) {
			((DBSystemElementFactory)navFactory).close();
		}
		DefaultElementFactory.getDefault().unsetElementFactory("nav", navFactory);
		DefaultElementFactory.getDefault().unsetElementFactory("statuscombo", statusFact);
		DefaultElementFactory.getDefault().unsetElementFactory("ext", extEditorFact);
		DefaultElementFactory.getDefault().unsetElementFactory("editor", embeddedEditorFact);

		DefaultElementFactory.getDefault().unsetElementFactory("browser",
				BrowserElementFactoryProvider.getInstance());

		GPIServerActivator.getDefault().shutdown();
		// Cleared before super.stop, so a still-pending registration job or event-thread task
		// returns without registering anything.
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns an image descriptor for the image file at the given plug-in relative
	 * path
	 * 
	 * @param path
	 *            the path
	 * @return the image descriptor
	 */
	public static ImageDescriptor getImageDescriptor(String path) {
		return AbstractUIPlugin.imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static GNActivator getDefault() {
		return plugin;
	}

	/**
	 * Looks up ProductTreeManager through this bundle's context on every call and returns null
	 * when no such service is registered.
	 */
	public ProductTreeManager getProductTreeManager() {
		ServiceReference<ProductTreeManager> ref = this.getBundle().getBundleContext()
				.getServiceReference(ProductTreeManager.class);
		if (ref != null) {
			return this.getBundle().getBundleContext().getService(ref);
		}
		return null;
	}

}
