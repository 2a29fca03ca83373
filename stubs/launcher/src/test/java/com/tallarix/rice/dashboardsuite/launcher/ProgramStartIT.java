package com.tallarix.rice.dashboardsuite.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Job 1: the program started as the launcher starts it (same bundles and properties, the application
 * on its own thread); once the workbench runs, the plug-in has made its registrations, and stopping
 * its bundle takes back what GNActivator.stop takes back. Needs a display (xvfb-run).
 */
public class ProgramStartIT {
	private static final String ELEMENT_FACTORY_SERVICE = "com.tallarix.common.oglml.elementfactories.IStyledElementFactory";
	private static final String[] TAGS = { "licensed", "lock", "fullscreen", "exit", "nav", "ext", "statuscombo", "editor", "browser" };
	/** The tags GNActivator.stop unmaps (it leaves fullscreen and exit). */
	private static final String[] TAGS_REMOVED_ON_STOP = { "licensed", "lock", "nav", "ext", "statuscombo", "editor", "browser" };

	@Test(timeout = 300000)
	public void pluginRegistersWhenTheWorkbenchRunsAndUnregistersOnStop() throws Exception {
		File bundles = new File(System.getProperty("dashboard.bundles", "target/bundles"));
		File scratch = Files.createTempDirectory("dashboard-it").toFile();
		EclipseStarter.setInitialProperties(Launcher.properties(bundles, scratch));
		BundleContext system = EclipseStarter.startup(new String[0], null);
		Thread application = new Thread(() -> {
			try {
				EclipseStarter.run(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "application");
		application.start();
		try {
			Bundle host = bundle(system, "com.tallarix.rice.dashboardsuite");
			Bundle plugin = bundle(system, "com.tallarix.rice.graphnav");
			// the plug-in publishes the element factory last, once every registration is made
			waitFor(() -> system.getServiceReference(ELEMENT_FACTORY_SERVICE) != null || !application.isAlive(), 120000);
			assertTrue("the application ended", application.isAlive());
			assertEquals(Bundle.ACTIVE, plugin.getState());

			Object tags = call(host.loadClass("com.tallarix.common.oglml.elementfactories.swing.DefaultElementFactory"), null, "getDefault");
			for (String tag : TAGS)
				assertTrue(tag, className(call(tags, "getElementFactory", tag)).startsWith("com.tallarix.rice.graphnav."));

			Object tagEditors = call(host.loadClass("com.tallarix.common.graphnav.ui.editor.tags.DefaultTagEditorRegistry"), null, "getDefault");
			List<String> editors = classNames((List<?>) call(tagEditors, "getEditorProviders"));
			assertTrue(editors.toString(), editors.contains("com.tallarix.rice.graphnav.extendedtageditors.ExternalLinkTagEditor"));
			assertTrue(editors.toString(), editors.contains("com.tallarix.rice.graphnav.extendedtageditors.ExitTagEditor"));

			Object inserts = call(host.loadClass("com.tallarix.common.graphnav.ui.editor.StandardInsertHandlerRegistry"), null, "getDefault");
			List<String> handlers = classNames((List<?>) call(inserts, "getInsertHandlers"));
			handlers.retainAll(List.of("com.tallarix.rice.graphnav.extendedtageditors.ExtendedTagInsertHandler"));
			assertEquals(3, handlers.size());

			Object scripts = call(host.loadClass("com.tallarix.common.oglml.ogscript.OGScriptObjectFactoryRegistry"), null, "getDefault");
			assertEquals("com.tallarix.rice.graphnav.ogscript.LicensingOGScriptFactory", className(call(scripts, "getFactory", "licensing")));
			// the host binds the plug-in's system for panel scripts
			assertNotNull(call(scripts, "getFactory", "system"));

			plugin.stop();
			for (String tag : TAGS_REMOVED_ON_STOP)
				assertNull(tag, call(tags, "getElementFactory", tag));
			assertNull(system.getServiceReference(ELEMENT_FACTORY_SERVICE));
		} finally {
			closeWorkbench(system);
			application.join(60000);
			EclipseStarter.shutdown();
		}
	}

	private static Bundle bundle(BundleContext context, String name) {
		for (Bundle b : context.getBundles())
			if (name.equals(b.getSymbolicName()))
				return b;
		throw new AssertionError("bundle not installed: " + name);
	}

	private static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			Thread.sleep(200);
		}
	}

	/** Calls the public method name (static when target is a Class) with String arguments. */
	private static Object call(Object target, String name, String... args) throws Exception {
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		return target.getClass().getMethod(name, types).invoke(target, (Object[]) args);
	}

	private static Object call(Class<?> type, Object target, String name) throws Exception {
		return type.getMethod(name).invoke(target);
	}

	private static String className(Object o) {
		return o == null ? "null" : o.getClass().getName();
	}

	private static List<String> classNames(List<?> objects) {
		List<String> names = new ArrayList<String>();
		for (Object o : objects)
			names.add(className(o));
		return names;
	}

	/** Closes the workbench on its display thread, which ends the application. */
	private static void closeWorkbench(BundleContext system) throws Exception {
		Class<?> platformUI = bundle(system, "org.eclipse.ui.workbench").loadClass("org.eclipse.ui.PlatformUI");
		if (!(Boolean) platformUI.getMethod("isWorkbenchRunning").invoke(null))
			return;
		Object workbench = platformUI.getMethod("getWorkbench").invoke(null);
		Class<?> workbenchType = platformUI.getClassLoader().loadClass("org.eclipse.ui.IWorkbench");
		Object display = workbenchType.getMethod("getDisplay").invoke(workbench);
		Method close = workbenchType.getMethod("close");
		display.getClass().getMethod("syncExec", Runnable.class).invoke(display, (Runnable) () -> {
			try {
				close.invoke(workbench);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
	}
}
