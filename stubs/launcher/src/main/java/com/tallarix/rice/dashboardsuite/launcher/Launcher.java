/* Stand-in for the maker's host program (see README, "Stand-ins"): starts the workbench program in Equinox. */
package com.tallarix.rice.dashboardsuite.launcher;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.runtime.adaptor.EclipseStarter;

/**
 * Starts the program: Equinox with every OSGi bundle of a folder (the jars Maven copied), and the host's
 * workbench application. Only org.eclipse.osgi is on the class path. Arguments are the application's
 * (files to open). The folder is the system property dashboard.bundles.
 */
public class Launcher {
	public static final String APPLICATION_ID = "com.tallarix.rice.dashboardsuite.application";

	/**
	 * Bundles started at once (start level 2, then core.runtime); without them the application
	 * service is missing. SPI Fly and the slf4j provider start early so that slf4j 2 finds its provider.
	 */
	private static final Map<String, String> START = Map.of(
			"org.apache.felix.scr", "@2:start",
			"org.eclipse.equinox.common", "@2:start",
			"org.eclipse.equinox.event", "@2:start",
			"org.apache.aries.spifly.dynamic.bundle", "@2:start",
			"slf4j.simple", "@2:start",
			"org.eclipse.core.runtime", "@start");

	public static void main(String[] args) throws Exception {
		File bundles = new File(System.getProperty("dashboard.bundles", "target/bundles"));
		// the program's home keeps its settings (preferences, dialog settings) from run to run, and
		// its templates folder adds panel templates
		File home = new File(System.getProperty("dashboard.home", new File(System.getProperty("user.home"), ".dashboard").getPath()));
		EclipseStarter.setInitialProperties(properties(bundles, home));
		Object result = EclipseStarter.run(args, null);
		// run returns null when the application could not be started or failed
		System.exit(result == null ? 1 : 0);
	}

	/** The framework properties: the bundles of bundlesDir and the program's areas under home. */
	public static Map<String, String> properties(File bundlesDir, File home) throws IOException {
		File[] jars = bundlesDir.listFiles((dir, name) -> name.endsWith(".jar"));
		if (jars == null || jars.length == 0)
			throw new IOException("No bundles in " + bundlesDir.getAbsolutePath());
		Arrays.sort(jars);
		StringBuilder bundles = new StringBuilder();
		for (File jar : jars) {
			String name = symbolicName(jar);
			// non-OSGi jars are skipped, and the framework is the system bundle
			if (name == null || name.equals("org.eclipse.osgi"))
				continue;
			if (bundles.length() > 0)
				bundles.append(',');
			bundles.append("reference:file:").append(jar.getAbsolutePath()).append(START.getOrDefault(name, ""));
		}

		Map<String, String> props = new LinkedHashMap<String, String>();
		props.put("osgi.bundles", bundles.toString());
		props.put("osgi.bundles.defaultStartLevel", "4");
		props.put("osgi.install.area", home.toURI().toString());
		props.put("osgi.configuration.area", new File(home, "configuration").toURI().toString());
		props.put("osgi.instance.area", new File(home, "instance").toURI().toString());
		props.put("osgi.user.area", new File(home, "user").toURI().toString());
		props.put("eclipse.application", APPLICATION_ID);
		props.put("eclipse.ignoreApp", "false");
		props.put("osgi.noShutdown", "false");
		props.put("osgi.clean", "true");
		props.put("eclipse.consoleLog", "true");
		// bundles use the JDK's javax.*, org.w3c.dom and org.xml.sax packages without importing them
		props.put("osgi.compatibility.bootdelegation", "true");
		return props;
	}

	/** The jar's Bundle-SymbolicName without its directives, or null when it is not an OSGi bundle. */
	static String symbolicName(File jar) throws IOException {
		try (JarFile jf = new JarFile(jar)) {
			Manifest mf = jf.getManifest();
			String name = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
			return name == null ? null : name.split(";")[0].trim();
		}
	}
}
