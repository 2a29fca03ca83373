/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.util;

import java.awt.Component;

import org.eclipse.core.runtime.CoreException;

/** Opens files of one extension as a Swing component (see {@link FileExtensionHandlerRegistry}). */
public interface ISwingFileExtensionHandler {
	/** The component showing the file, or null when it cannot be opened. */
	Component openFile(String filePath) throws CoreException;
}
