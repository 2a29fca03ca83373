/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.keymaps.commandconfig;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.Parameterization;

/** A page that lets the user choose the parameters of a command bound to a key. */
public interface IParameterizationProvider {
	void setCommand(Command command);

	Parameterization[] getParameterizations();

	void setParameterizations(Parameterization[] parameterizations);
}
