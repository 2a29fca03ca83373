/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.smartgpi;

/** Something (an editor, a panel) that has its own local GPI service. */
public interface ILocalGPIServiceProvider {
	GPIService getLocalGPIService();
}
