/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.smartgpi;

/** A GPI trigger firing, with an optional state (null when none). */
public class GPIEvent {
	private final String triggerID;
	private final String state;

	public GPIEvent(String triggerID, String state) {
		this.triggerID = triggerID;
		this.state = state;
	}

	public String getTriggerID() {
		return triggerID;
	}

	public String getState() {
		return state;
	}

	@Override
	public String toString() {
		return state == null ? triggerID : triggerID + ":" + state;
	}
}
