/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui.editor.attributes;

import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

import com.tallarix.common.oglml.IAttributeDescriptor;

/** The field that edits one attribute's value; fires "value" when the value changes. */
public interface IAttributeEditor {

	IAttributeDescriptor getDescriptor();

	/** Empties the field. */
	void clear();

	void setValue(String value);

	/** The field's value ("" when empty). */
	String getValue();

	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	/** The field, to be added to a panel. */
	JComponent getComponent();
}
