/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui.editor;

import javax.swing.JPanel;

import org.w3c.dom.Element;

/** The attribute editor dialog that tag editors add their fields and fixers to. */
public interface IOGLMLEditor {

	/** True when a fixer with this ID was added already. */
	boolean isFixerRegistered(String fixerID);

	/** The element being edited, or null when a new element is being made. */
	Element getExistingElement();

	/** The panel of this category (one tab, titled {@code title}), made on the first request. */
	JPanel getComponentForCategory(String category, String title);

	/** Adds a fixer; on OK every fixer writes its fields into the element, in the order added. */
	void addReplacementFixer(IValidatingReplacementFixer fixer);
}
