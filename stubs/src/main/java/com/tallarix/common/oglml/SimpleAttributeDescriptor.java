/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml;

public class SimpleAttributeDescriptor implements IAttributeDescriptor {
	private final String name;
	private final String displayName;
	private final String defaultValue;
	private final String attributeClass;
	private final String description;

	public SimpleAttributeDescriptor(String name, String displayName, String defaultValue, String attributeClass, String description) {
		this.name = name;
		this.displayName = displayName;
		this.defaultValue = defaultValue;
		this.attributeClass = attributeClass;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getAttributeClass() {
		return attributeClass;
	}

	public String getDescription() {
		return description;
	}
}
