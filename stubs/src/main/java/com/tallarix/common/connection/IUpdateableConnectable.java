/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.connection;

/** An object whose connection settings can be replaced. */
public interface IUpdateableConnectable {

	/** Takes the new settings; false if they are not accepted. */
	boolean updateConnectionSettings(ConnectionSettings settings);
}
