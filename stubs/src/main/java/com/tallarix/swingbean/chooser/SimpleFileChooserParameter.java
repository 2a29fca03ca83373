/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.swingbean.chooser;

public class SimpleFileChooserParameter implements IFileChooserParameter {
	private final String id;
	private final String label;
	private final Class<?> type;
	private final Object defaultValue;
	private final boolean editable;
	private final Object choices;
	private final boolean persistent;

	/**
	 * @param editable whether the user may change the value
	 * @param choices the allowed values, or null for any
	 * @param persistent whether the dialog remembers the user's last value
	 */
	public SimpleFileChooserParameter(String id, String label, Class<?> type, Object defaultValue, boolean editable, Object choices, boolean persistent) {
		this.id = id;
		this.label = label;
		this.type = type;
		this.defaultValue = defaultValue;
		this.editable = editable;
		this.choices = choices;
		this.persistent = persistent;
	}

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public Class<?> getType() {
		return type;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public boolean isEditable() {
		return editable;
	}

	public Object getChoices() {
		return choices;
	}

	public boolean isPersistent() {
		return persistent;
	}
}
