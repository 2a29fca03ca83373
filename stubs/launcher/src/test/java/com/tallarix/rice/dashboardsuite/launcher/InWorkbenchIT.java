package com.tallarix.rice.dashboardsuite.launcher;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;

/**
 * Runs the plug-in's tests that need the running program (classes named *InWorkbench in
 * src/test/java) inside it: the plug-in's test classes are the fragment bundle
 * com.tallarix.rice.graphnav.tests (target/test-bundles, never used by run.sh), added to the
 * launcher's bundles; JUnit comes from this class path (parent class loader and boot delegation).
 * Once the plug-in has made its registrations, each class is loaded through the plug-in bundle and
 * run with JUnitCore on this thread; the tests reach the UI thread themselves.
 */
public class InWorkbenchIT {
	private static final String FRAGMENT = "com.tallarix.rice.graphnav.tests.jar";

	@Test(timeout = 900000)
	public void pluginTestsPassInTheRunningProgram() throws Exception {
		File fragment = new File(System.getProperty("dashboard.testbundles", "target/test-bundles"), FRAGMENT);
		List<String> names = testClassNames(fragment);
		assertFalse("no *InWorkbench classes in " + fragment, names.isEmpty());
		Map<String, String> junit = Map.of("osgi.parentClassloader", "app",
				"org.osgi.framework.bootdelegation", "org.junit.*,org.hamcrest.*,junit.*");
		try (RunningProgram program = new RunningProgram(junit, fragment)) {
			program.waitForPlugin();
			Bundle plugin = program.bundle("com.tallarix.rice.graphnav");
			List<Class<?>> classes = new ArrayList<Class<?>>();
			for (String name : names)
				classes.add(plugin.loadClass(name));
			JUnitCore junitCore = new JUnitCore();
			junitCore.addListener(new RunListener() {
				private long start;

				@Override
				public void testStarted(Description d) {
					start = System.currentTimeMillis();
				}

				@Override
				public void testFailure(Failure f) {
					System.out.println("FAILED " + f.getTestHeader() + ": " + f.getTrace());
				}

				@Override
				public void testFinished(Description d) {
					System.out.println("[in workbench] " + d.getDisplayName() + " " + (System.currentTimeMillis() - start) + " ms");
				}
			});
			Result result;
			try {
				result = junitCore.run(classes.toArray(new Class<?>[0]));
			} finally {
				// unsaved editors would make closing the workbench ask
				plugin.loadClass("com.tallarix.rice.graphnav.WorkbenchSupport").getMethod("closeAllEditors").invoke(null);
			}
			StringBuilder failures = new StringBuilder();
			for (Failure f : result.getFailures())
				failures.append('\n').append(f.getTestHeader()).append(": ").append(f.getMessage());
			assertTrue(result.getFailureCount() + " of " + result.getRunCount() + " tests failed:" + failures, result.wasSuccessful());
			assertTrue("no test ran", result.getRunCount() > 0);
		}
	}

	/** The top-level classes named *InWorkbench in the jar. */
	private static List<String> testClassNames(File jar) throws Exception {
		List<String> names = new ArrayList<String>();
		try (JarFile jf = new JarFile(jar)) {
			for (JarEntry e : Collections.list(jf.entries()))
				if (e.getName().endsWith("InWorkbench.class") && !e.getName().contains("$"))
					names.add(e.getName().replace('/', '.').substring(0, e.getName().length() - ".class".length()));
		}
		Collections.sort(names);
		return names;
	}
}
