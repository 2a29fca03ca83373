/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

/** Opens a folder in the desktop's file manager. */
public final class OpenDirectoryUtils {
	private OpenDirectoryUtils() {
	}

	/**
	 * Opens the folder at path, or the folder holding the file at path. With select, a file is
	 * selected in its folder where the desktop supports that.
	 */
	public static void openDirectory(String path, boolean select) {
		if (path == null)
			return;
		File target = new File(path);
		File dir = target.isDirectory() ? target : target.getParentFile();
		if (dir == null || !dir.isDirectory())
			return;
		try {
			if (Desktop.isDesktopSupported()) {
				Desktop desktop = Desktop.getDesktop();
				if (select && target.isFile() && desktop.isSupported(Desktop.Action.BROWSE_FILE_DIR)) {
					desktop.browseFileDirectory(target);
					return;
				}
				if (desktop.isSupported(Desktop.Action.OPEN)) {
					desktop.open(dir);
					return;
				}
			}
			new ProcessBuilder("xdg-open", dir.getAbsolutePath()).start();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
		}
	}
}
