/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml;

/** Closes whatever shows a panel (an editor, a window); a panel's script reaches it as panel.exit(). */
public interface IExitManager {
	/** @return true when the panel was closed */
	boolean exit();
}
