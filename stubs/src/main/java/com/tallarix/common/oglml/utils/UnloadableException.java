/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.utils;

public class UnloadableException extends Exception {
	private static final long serialVersionUID = 1L;

	public UnloadableException(String message) {
		super(message);
	}

	public UnloadableException(String message, Throwable cause) {
		super(message, cause);
	}
}
