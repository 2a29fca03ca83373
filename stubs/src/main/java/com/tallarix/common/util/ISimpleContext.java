/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.util;

/** A context holding named attributes. */
public interface ISimpleContext {

	enum AttributeScope {
		SCOPE_LOCAL, SCOPE_GLOBAL
	}

	/** The attribute under this name, looked up in this context and then in its parents. */
	Object getAttribute(String name);

	void putAttribute(AttributeScope scope, String name, Object value);
}
