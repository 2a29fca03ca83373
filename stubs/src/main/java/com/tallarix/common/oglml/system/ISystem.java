/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.system;

import com.tallarix.common.connection.ConnectionSettings;

/** The host's product system as panels see it: products can be added to and removed from its tree. */
public interface ISystem {
	boolean addConnToTree(ConnectionSettings conn);

	boolean removeConnFromTree(String primaryID);
}
