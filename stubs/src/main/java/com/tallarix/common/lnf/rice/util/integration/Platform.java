/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.lnf.rice.util.integration;

import java.util.Locale;

import org.eclipse.swt.SWT;

/** Operating system and windowing checks from the os.name and os.arch system properties. */
public class Platform {

	private static String osName() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
	}

	private static boolean isWindows() {
		return osName().startsWith("windows");
	}

	private static boolean is64BitArch() {
		return System.getProperty("os.arch", "").contains("64");
	}

	public static boolean isOSX() {
		String os = osName();
		return os.startsWith("mac") || os.contains("os x") || os.startsWith("darwin");
	}

	public static boolean isWin32() {
		return isWindows() && !is64BitArch();
	}

	public static boolean isWin64() {
		return isWindows() && is64BitArch();
	}

	/** True on Linux and other Unix systems except OS X, or when SWT itself reports "gtk". */
	public static boolean isGtk() {
		if (!isOSX() && !isWindows() && !osName().isEmpty()) {
			return true;
		}
		try {
			return "gtk".equals(SWT.getPlatform());
		} catch (LinkageError e) {
			return false;
		}
	}
}
