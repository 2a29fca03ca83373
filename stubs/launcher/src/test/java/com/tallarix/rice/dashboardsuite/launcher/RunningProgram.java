package com.tallarix.rice.dashboardsuite.launcher;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The program started in this JVM as the launcher starts it (same bundles and properties), with the
 * application on its own thread; close() closes the workbench and stops the framework. For the ITs;
 * one per JVM. Needs a display (xvfb-run).
 */
class RunningProgram implements AutoCloseable {
	/** The plug-in publishes the element factory last, once every registration is made. */
	static final String ELEMENT_FACTORY_SERVICE = "com.tallarix.common.oglml.elementfactories.IStyledElementFactory";

	final BundleContext system;
	final Thread application;
	private final File scratch;

	/** extraProperties are put over the launcher's; extraBundles are installed with the others. */
	RunningProgram(Map<String, String> extraProperties, File... extraBundles) throws Exception {
		File bundles = new File(System.getProperty("dashboard.bundles", "target/bundles"));
		scratch = Files.createTempDirectory("dashboard-it").toFile();
		Map<String, String> props = Launcher.properties(bundles, scratch);
		for (File jar : extraBundles)
			props.put("osgi.bundles", props.get("osgi.bundles") + ",reference:file:" + jar.getAbsolutePath());
		props.putAll(extraProperties);
		EclipseStarter.setInitialProperties(props);
		system = EclipseStarter.startup(new String[0], null);
		application = new Thread(() -> {
			try {
				EclipseStarter.run(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}, "application");
		application.start();
	}

	/** Waits until the workbench runs and the plug-in has made its registrations. */
	void waitForPlugin() throws InterruptedException {
		waitFor(() -> system.getServiceReference(ELEMENT_FACTORY_SERVICE) != null || !application.isAlive(), 120000);
		assertTrue("the application ended", application.isAlive());
	}

	Bundle bundle(String name) {
		for (Bundle b : system.getBundles())
			if (name.equals(b.getSymbolicName()))
				return b;
		throw new AssertionError("bundle not installed: " + name);
	}

	static void waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			Thread.sleep(200);
		}
	}

	@Override
	public void close() throws Exception {
		try {
			closeWorkbench();
			application.join(60000);
		} finally {
			EclipseStarter.shutdown();
			try (Stream<Path> files = Files.walk(scratch.toPath())) {
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	/** Closes the workbench on its display thread, which ends the application. */
	private void closeWorkbench() throws Exception {
		Class<?> platformUI = bundle("org.eclipse.ui.workbench").loadClass("org.eclipse.ui.PlatformUI");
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
