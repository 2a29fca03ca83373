package com.tallarix.rice.dashboardsuite.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * The program started as the launcher starts it (same bundles and properties, the application
 * on its own thread); once the workbench runs, the plug-in has made its registrations, and stopping
 * its bundle takes back what GNActivator.stop takes back. Needs a display (xvfb-run).
 */
public class ProgramStartIT {
	private static final String[] TAGS = { "licensed", "lock", "fullscreen", "exit", "nav", "ext", "statuscombo", "editor", "browser" };

	@Test(timeout = 300000)
	public void pluginRegistersWhenTheWorkbenchRunsAndUnregistersOnStop() throws Exception {
		try (RunningProgram program = new RunningProgram(Map.of())) {
			BundleContext system = program.system;
			Bundle host = program.bundle("com.tallarix.rice.dashboardsuite");
			Bundle plugin = program.bundle("com.tallarix.rice.graphnav");
			program.waitForPlugin();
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
			for (String tag : TAGS)
				assertNull(tag, call(tags, "getElementFactory", tag));
			assertNull(system.getServiceReference(RunningProgram.ELEMENT_FACTORY_SERVICE));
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
}
