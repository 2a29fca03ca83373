/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.util;

import org.eclipse.core.runtime.CoreException;

/** Opens files of one extension in the workbench (see {@link FileExtensionHandlerRegistry}). */
public interface IFileExtensionHandler {
	/** True when the file was opened. */
	boolean openFile(String filePath) throws CoreException;
}
