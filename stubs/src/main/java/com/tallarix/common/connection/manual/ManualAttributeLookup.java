/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.connection.manual;

import com.tallarix.common.connection.ConnectionSettings;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/** Connection settings from an address typed by hand. */
public class ManualAttributeLookup {
	private static final ManualAttributeLookup DEFAULT = new ManualAttributeLookup();

	public static ManualAttributeLookup getDefault() {
		return DEFAULT;
	}

	/**
	 * Settings "address" and (when given) "port" read from "host", "host:port" or "[ipv6]:port"; nothing
	 * is contacted. The future fails with IllegalArgumentException for an empty host or a port that is not
	 * a number from 0 to 65535.
	 */
	public Future<ConnectionSettings> getConnectionSettings(String address) {
		CompletableFuture<ConnectionSettings> result = new CompletableFuture<ConnectionSettings>();
		String text = address == null ? "" : address.trim();
		String host = text;
		String port = null;
		if (text.startsWith("[") && text.contains("]")) {
			int end = text.indexOf(']');
			host = text.substring(1, end);
			String rest = text.substring(end + 1);
			if (rest.startsWith(":")) {
				port = rest.substring(1);
			} else if (!rest.isEmpty()) {
				host = "";
			}
		} else if (text.indexOf(':') >= 0 && text.indexOf(':') == text.lastIndexOf(':')) {
			host = text.substring(0, text.indexOf(':'));
			port = text.substring(text.indexOf(':') + 1);
		}
		if (host.isEmpty()) {
			result.completeExceptionally(new IllegalArgumentException("No host in \"" + address + "\""));
			return result;
		}
		if (port != null && (!port.matches("\\d{1,5}") || Integer.parseInt(port) > 65535)) {
			result.completeExceptionally(new IllegalArgumentException("Bad port in \"" + address + "\""));
			return result;
		}
		ConnectionSettings settings = new ConnectionSettings();
		settings.setPersistentSetting("address", host);
		if (port != null) {
			settings.setPersistentSetting("port", port);
		}
		result.complete(settings);
		return result;
	}
}
