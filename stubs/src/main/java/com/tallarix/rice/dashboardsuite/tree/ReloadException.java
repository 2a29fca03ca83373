/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.tree;

public class ReloadException extends Exception {
	private static final long serialVersionUID = 1L;

	public ReloadException(String message) {
		super(message);
	}

	public ReloadException(String message, Throwable cause) {
		super(message, cause);
	}
}
