/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.util;

/**
 * An object with a status level, shown as a coloured dot: {@link #STATUS_OK} green,
 * {@link #STATUS_WARNING} yellow, {@link #STATUS_ERROR} red, {@link #STATUS_UNKNOWN} gray,
 * {@link #STATUS_MAJOR_WARNING} orange.
 */
public interface IStatusProvider {
	int STATUS_OK = 0;
	int STATUS_WARNING = 1;
	int STATUS_ERROR = 2;
	int STATUS_UNKNOWN = 3;
	int STATUS_MAJOR_WARNING = 4;

	int getStatus();

	String getStatusMessage();

	void addStatusListener(IStatusListener listener);

	void removeStatusListener(IStatusListener listener);
}
