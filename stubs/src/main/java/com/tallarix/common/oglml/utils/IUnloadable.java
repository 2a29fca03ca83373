/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.utils;

/** Something that can drop its contents to save resources and read them again later. */
public interface IUnloadable {
	boolean isUnloadable();

	void unload() throws UnloadableException;

	void reload() throws UnloadableException;

	boolean isUnloaded();
}
