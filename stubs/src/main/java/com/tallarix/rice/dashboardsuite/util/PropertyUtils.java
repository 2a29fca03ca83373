/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.util;

import org.eclipse.core.runtime.Platform;

/** Launch settings given as a system property or as a command-line flag. */
public final class PropertyUtils {
	private PropertyUtils() {
	}

	/**
	 * The system property's value; else "true" when commandLineFlag is among the application's
	 * command-line arguments; else null.
	 */
	public static String getLaunchProperty(String systemProperty, String commandLineFlag) {
		if (systemProperty != null) {
			String value = System.getProperty(systemProperty);
			if (value != null)
				return value;
		}
		if (commandLineFlag == null)
			return null;
		String[] args = null;
		try {
			args = Platform.getApplicationArgs();
		} catch (RuntimeException | LinkageError e) {
			// no running platform: no application arguments
		}
		if (args != null)
			for (String arg : args)
				if (commandLineFlag.equalsIgnoreCase(arg))
					return "true";
		return null;
	}
}
