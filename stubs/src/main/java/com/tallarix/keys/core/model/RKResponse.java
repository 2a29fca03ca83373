/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.keys.core.model;

/** The key system's answer to a checkout. The stand-in key system only refuses, so it is always false. */
public class RKResponse {
	private final String message;

	public RKResponse(String message) {
		this.message = message;
	}

	/** Whether the checkout was granted: never. */
	public boolean booleanValue() {
		return false;
	}

	public String getMessage() {
		return message;
	}
}
