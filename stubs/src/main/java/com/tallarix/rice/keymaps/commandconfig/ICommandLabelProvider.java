/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.keymaps.commandconfig;

import org.eclipse.core.commands.ParameterizedCommand;

/** Gives the name shown for a parameterized command (null when it cannot describe it). */
public interface ICommandLabelProvider {
	String getDisplayName(ParameterizedCommand command);
}
