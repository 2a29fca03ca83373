/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.licensing;

/** Observes one License; the License tells it when its validation state is known or changes. */
public interface ILicenseObserver {

	/** Tells the observer which License it observes (null once it is released). */
	void setLicense(License license);

	/** Called by the License when its validation state becomes known or changes. */
	void licenseStateChanged();
}
