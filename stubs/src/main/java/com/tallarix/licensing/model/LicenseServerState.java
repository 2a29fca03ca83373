/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.licensing.model;

import java.util.Objects;

/**
 * One answer of the licence server: which server answered and what it said. The stand-in server
 * refuses every request, so every answer is a refusal.
 */
public class LicenseServerState {
	private final String server;
	private final String answer;

	public LicenseServerState(String server, String answer) {
		this.server = server;
		this.answer = answer;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof LicenseServerState)) {
			return false;
		}
		LicenseServerState other = (LicenseServerState) o;
		return Objects.equals(server, other.server) && Objects.equals(answer, other.answer);
	}

	@Override
	public int hashCode() {
		return Objects.hash(server, answer);
	}

	@Override
	public String toString() {
		return server + ": " + answer;
	}
}
