/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.keys.core.controller;

import com.tallarix.keys.core.model.LicenseDescriptor;

/** Keeps the descriptors of the licensable features. */
public interface ILicenseDescriptorManager {

	void installDescriptor(LicenseDescriptor descriptor);

	/** The descriptor installed for a full feature id, or null. */
	LicenseDescriptor getDescriptor(long fullFeatureID);
}
