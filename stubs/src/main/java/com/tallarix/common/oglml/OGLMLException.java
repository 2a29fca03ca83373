/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml;

public class OGLMLException extends Exception {
	private static final long serialVersionUID = 1L;

	public OGLMLException(String message) {
		super(message);
	}

	public OGLMLException(Throwable cause) {
		super(cause);
	}

	public OGLMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
