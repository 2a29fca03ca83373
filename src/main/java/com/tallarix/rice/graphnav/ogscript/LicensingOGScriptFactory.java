/*
 * Supplies the OGScript global object named "licensing" by creating a new LicensingScriptObject
 * bound to the given element context on each request. Any other name yields null, and no script
 * templates are offered.
 */
package com.tallarix.rice.graphnav.ogscript;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.ogscript.IOGScriptObjectFactory;

public class LicensingOGScriptFactory implements IOGScriptObjectFactory {
	
	public static final String SCRIPT_OBJECT_NAME = "licensing";
	
	public Object getGlobalScriptTemplates(String objectName, IStyledElementContext context) {
		return null;
	}

	public Object createGlobalObject(String objectName, IStyledElementContext context) {
		if (SCRIPT_OBJECT_NAME.equals(objectName)) 
			return new LicensingScriptObject(context);
		return null;
	}
}
