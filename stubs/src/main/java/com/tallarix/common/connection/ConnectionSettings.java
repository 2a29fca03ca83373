/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.connection;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** The named settings of a product connection (address, port, node-id, file, config-url, ...). */
public class ConnectionSettings {
	private final Map<String, String> settings = new LinkedHashMap<String, String>();

	public String getSetting(String name) {
		return settings.get(name);
	}

	public boolean hasSetting(String name) {
		return settings.containsKey(name);
	}

	public Collection<String> getAllSettingNames() {
		return settings.keySet();
	}

	public void setPersistentSetting(String name, String value) {
		settings.put(name, value);
	}
}
