/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml;

/** Describes one attribute of a tag: its name, the name shown to users and its kind of value. */
public interface IAttributeDescriptor {
	/** Any text. */
	String CLASS_STRING = "string";
	/** A file path or URL; may be followed by ":" and the allowed file extension ("*" for any). */
	String CLASS_URI = "uri";

	String getName();

	String getDisplayName();

	/** The value used when the element has none, or null. */
	String getDefaultValue();

	/** One of the CLASS_ constants (CLASS_URI possibly with ":" and an extension). */
	String getAttributeClass();

	/** A longer explanation (shown as tool tip), or null. */
	String getDescription();
}
