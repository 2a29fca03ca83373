/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.identifiable;

/** An object the program can find by identifier (see {@link IdentifiableObjectRegistry}). */
public interface IIdentifiableObject {
	String getPrimaryIdentifier();

	/** Further identifiers the object answers to; may be null. */
	String[] getSecondaryIdentifiers();

	/** The object this entry stands for (often itself). */
	Object getObject();

	String getDescription();

	void addIdentifiableObjectListener(IIdentifiableObjectListener listener);

	void removeIdentifiableObjectListener(IIdentifiableObjectListener listener);
}
