/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.swingbean.chooser;

/** An extra option a file chooser dialog shows under the file list; its value goes into the result map under its ID. */
public interface IFileChooserParameter {

	String getId();

	String getLabel();

	/** The value's class, e.g. Boolean for a check box. */
	Class<?> getType();

	Object getDefaultValue();
}
