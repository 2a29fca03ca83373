/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.keys.core.controller;

import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.keys.core.model.RKResponse;
import com.tallarix.keys.core.util.RKUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Access to the key system: a data manager that refuses every checkout and a descriptor store. */
public class LicenseUtils {
	private final Map<Long, LicenseDescriptor> descriptors = new ConcurrentHashMap<Long, LicenseDescriptor>();

	private final ILicenseDataManager dataManager = new ILicenseDataManager() {
		@Override
		public RKResponse checkout(long fullFeatureID, boolean interactive) throws RKException {
			if (RKUtils.splitFullFeatureID(fullFeatureID) == null) {
				throw new RKException("Invalid feature id " + fullFeatureID);
			}
			return new RKResponse("No licence installed for feature " + fullFeatureID);
		}
	};

	private final ILicenseDescriptorManager descriptorManager = new ILicenseDescriptorManager() {
		@Override
		public void installDescriptor(LicenseDescriptor d) {
			descriptors.put(RKUtils.getFullFeatureID(d.getCompanyID(), d.getProductID(), d.getFeatureID()), d);
		}

		@Override
		public LicenseDescriptor getDescriptor(long fullFeatureID) {
			return descriptors.get(fullFeatureID);
		}
	};

	public ILicenseDataManager getLicenseDataManager() {
		return dataManager;
	}

	public ILicenseDescriptorManager getLicenseDescriptorManager() {
		return descriptorManager;
	}
}
