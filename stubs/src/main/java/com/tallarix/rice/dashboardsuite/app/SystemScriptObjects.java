/* Stand-in for the maker's host program (see README, "Stand-ins"): plain, with only what the plug-in needs to run. */
package com.tallarix.rice.dashboardsuite.app;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.ogscript.IOGScriptObjectFactory;
import com.tallarix.common.oglml.ogscript.OGScriptObjectFactoryRegistry;
import com.tallarix.common.oglml.system.ISystem;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

/**
 * Binds the program's {@link ISystem} for panel scripts as the script object "system". The system
 * is the first one contributed at the extension point com.tallarix.rice.dashboardsuite.systems
 * (elements "system", attribute "class").
 */
public class SystemScriptObjects implements IOGScriptObjectFactory {
	public static final String EXTENSION_POINT = "com.tallarix.rice.dashboardsuite.systems";
	public static final String SCRIPT_OBJECT_NAME = "system";

	private final ISystem system;

	public SystemScriptObjects(ISystem system) {
		this.system = system;
	}

	/** Creates the contributed system and registers it; false when none is contributed. */
	public static boolean register() {
		for (IConfigurationElement el : Platform.getExtensionRegistry().getConfigurationElementsFor(EXTENSION_POINT)) {
			if (!"system".equals(el.getName()))
				continue;
			try {
				Object o = el.createExecutableExtension("class");
				if (o instanceof ISystem) {
					OGScriptObjectFactoryRegistry.getDefault().registerFactory(SCRIPT_OBJECT_NAME, new SystemScriptObjects((ISystem) o));
					return true;
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	@Override
	public Object getGlobalScriptTemplates(String objectName, IStyledElementContext<?> context) {
		return null;
	}

	@Override
	public Object createGlobalObject(String objectName, IStyledElementContext<?> context) {
		return SCRIPT_OBJECT_NAME.equals(objectName) ? system : null;
	}
}
