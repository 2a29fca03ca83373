/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.ogscript;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The factories of the global script objects, by the name they are bound under. */
public class OGScriptObjectFactoryRegistry {
	private static final OGScriptObjectFactoryRegistry defaultRegistry = new OGScriptObjectFactoryRegistry();

	private final Map<String, IOGScriptObjectFactory> factories = new LinkedHashMap<String, IOGScriptObjectFactory>();

	public static OGScriptObjectFactoryRegistry getDefault() {
		return defaultRegistry;
	}

	public synchronized void registerFactory(String name, IOGScriptObjectFactory factory) {
		factories.put(name, factory);
	}

	public synchronized IOGScriptObjectFactory getFactory(String name) {
		return factories.get(name);
	}

	/** Removes the factory registered under name. */
	public synchronized void unregisterFactory(String name) {
		factories.remove(name);
	}

	/** The registered names, in registration order. */
	public synchronized List<String> getNames() {
		return new ArrayList<String>(factories.keySet());
	}
}
