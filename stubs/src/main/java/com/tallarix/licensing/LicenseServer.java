/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.licensing;

import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.licensing.model.LicenseServerState;

/** The stand-in licence server: it answers every contact and every checkout with a refusal. */
class LicenseServer {
	static final String NAME = "stand-in licence server";

	/** Answers a first contact. */
	LicenseServerState contact() {
		return new LicenseServerState(NAME, "refusing: no licences can be checked out from this server");
	}

	/**
	 * Answers a checkout request for a feature: refused. The answer names the feature as asked: by
	 * its id, with its company, product and feature numbers when the request describes it (not the
	 * names a request gives, so all described requests for one feature get one answer).
	 */
	LicenseServerState checkout(long featureID, LicenseDescriptor descriptor) {
		String feature = descriptor == null ? "feature " + featureID
				: "feature " + featureID + " (company " + descriptor.getCompanyID() + ", product "
						+ descriptor.getProductID() + ", feature " + descriptor.getFeatureID() + ")";
		return new LicenseServerState(NAME, "refused: no licence for " + feature);
	}
}
