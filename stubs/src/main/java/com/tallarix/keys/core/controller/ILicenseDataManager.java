/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.keys.core.controller;

import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.model.RKResponse;

/** Checks licences out of the key system. */
public interface ILicenseDataManager {

	/** Asks for a licence of the full feature id; interactive asks the user as well. */
	RKResponse checkout(long fullFeatureID, boolean interactive) throws RKException;
}
