/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.ogscript;

import com.tallarix.common.oglml.context.IStyledElementContext;

/** Makes the global objects that panel scripts see under a registered name. */
public interface IOGScriptObjectFactory {
	/** Script templates offered for this object in script editors; null if none. */
	Object getGlobalScriptTemplates(String objectName, IStyledElementContext<?> context);

	/** The object bound under objectName in the script scope of a panel with this context; null if none. */
	Object createGlobalObject(String objectName, IStyledElementContext<?> context);
}
