/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.util;

/** Something a context closes when it is closed itself. */
public interface IMustBeClosed {
	void close();
}
