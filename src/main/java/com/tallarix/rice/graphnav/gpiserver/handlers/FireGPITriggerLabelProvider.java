/*
 * Builds a readable label for a parameterized command from its trigger, state and
 * execution-context parameters, or returns null so that no label is supplied.
 */
package com.tallarix.rice.graphnav.gpiserver.handlers;

import com.tallarix.rice.keymaps.commandconfig.ICommandLabelProvider;

import java.util.Map;

import org.eclipse.core.commands.ParameterizedCommand;

/**
 * Supplies display names for "fire GPI trigger" commands
 *
 */
public class FireGPITriggerLabelProvider implements ICommandLabelProvider {

	@SuppressWarnings("rawtypes")
	public String getDisplayName(ParameterizedCommand command) {
		StringBuffer builder = new StringBuffer();
		Map params = command.getParameterMap();
		if (params != null) {
			Object triggerID = params.get("com.tallarix.rice.gpi.TriggerID");
			Object stateID = params.get("com.tallarix.rice.gpi.StateID");
			Object context = params.get("com.tallarix.rice.gpi.ExecutionContext");
			// Both trigger and context are required, while the state is optional. For example,
			// trigger T1, state S2 and context C give GPI Trigger "T1:S2" in C; without a state
			// the label is GPI Trigger "T1" in C.
			if (triggerID != null && context != null) {
				builder.append("GPI Trigger \"");
				builder.append(triggerID.toString());
				if (stateID != null) {
					builder.append(":");
					builder.append(stateID.toString());
				}
				builder.append("\" in ");
				builder.append(context.toString());
				return builder.toString();
			}
		}
		return null;
	}
}
