/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.identifiable;

public class IdentifiableObjectEvent {
	public IIdentifiableObject identifiableObject;
	public String oldPrimaryIdentifier;

	public IdentifiableObjectEvent(IIdentifiableObject identifiableObject, String oldPrimaryIdentifier) {
		this.identifiableObject = identifiableObject;
		this.oldPrimaryIdentifier = oldPrimaryIdentifier;
	}
}
