/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.keys.core;

/** A failure of the key (licence) system. */
public class RKException extends Exception {
	private static final long serialVersionUID = 1L;

	public RKException(String message) {
		super(message);
	}
}
