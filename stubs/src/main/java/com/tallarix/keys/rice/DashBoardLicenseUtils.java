/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.keys.rice;

import com.tallarix.keys.core.controller.LicenseUtils;

/** The key system of the DashBoard program. */
public class DashBoardLicenseUtils extends LicenseUtils {
	private static final DashBoardLicenseUtils DEFAULT = new DashBoardLicenseUtils();

	public static LicenseUtils getDefault() {
		return DEFAULT;
	}
}
