/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.utils;

/** Something that shows the page at a URL, e.g. a browser panel. */
public interface IUrlAcceptor {
	void setUrl(String url);
}
