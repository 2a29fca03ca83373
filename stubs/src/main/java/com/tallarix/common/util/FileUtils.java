/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.util;

import java.io.File;

public class FileUtils {
	private FileUtils() {
	}

	/** The extension of the file's name, without the dot; null if it has none. */
	public static String getExtension(File file) {
		return file == null ? null : getExtension(file.getName());
	}

	/** The text after the last dot of the name's last path segment ("grid" for "a.grid" and for ".grid"); null if there is none. */
	public static String getExtension(String name) {
		if (name == null)
			return null;
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf(File.separatorChar)) + 1);
		int dot = name.lastIndexOf('.');
		return dot < 0 || dot == name.length() - 1 ? null : name.substring(dot + 1);
	}
}
