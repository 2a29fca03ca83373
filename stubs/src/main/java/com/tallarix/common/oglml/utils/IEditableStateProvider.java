/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.utils;

/** Something that may be edited in place (edit mode), unless it is locked or embedded in another panel. */
public interface IEditableStateProvider {
	boolean isEditLocked();

	void setEmbedded(boolean embedded);
}
