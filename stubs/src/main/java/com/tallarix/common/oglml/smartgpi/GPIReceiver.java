/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.smartgpi;

import com.tallarix.common.connection.util.GenericServer;

/**
 * Receives GPI triggers over TCP. Line format (UTF-8, one trigger a line): "trigger" or
 * "trigger:state" (split at the first ':'; both parts trimmed; an empty state means none). Lines
 * without a trigger are ignored.
 */
public class GPIReceiver {
	private GPIReceiver() {
	}

	/** A server (not yet started) on the loopback port whose lines become events of the service. */
	public static GenericServer createGPIServer(int port, final GPIService service) {
		return new GenericServer(port, line -> {
			GPIEvent e = parseLine(line);
			if (e != null) {
				service.gpiNotify(e);
			}
		});
	}

	/** The event of one line, or null when it has no trigger. */
	private static GPIEvent parseLine(String line) {
		int colon = line.indexOf(':');
		String trigger = (colon < 0 ? line : line.substring(0, colon)).trim();
		String state = colon < 0 ? null : line.substring(colon + 1).trim();
		if (trigger.isEmpty()) {
			return null;
		}
		return new GPIEvent(trigger, state == null || state.isEmpty() ? null : state);
	}
}
