/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.ogscript;

import org.mozilla.javascript.ScriptableObject;

import com.tallarix.common.oglml.context.IStyledElementContext;

/** A scope of its own for a callback, whose parent is the script scope of the context's panel. */
public class SimpleSubScope extends ScriptableObject {
	private static final long serialVersionUID = 1L;

	public SimpleSubScope(IStyledElementContext<?> context) {
		setParentScope(OGScript.getScope(context));
	}

	@Override
	public String getClassName() {
		return "SimpleSubScope";
	}
}
