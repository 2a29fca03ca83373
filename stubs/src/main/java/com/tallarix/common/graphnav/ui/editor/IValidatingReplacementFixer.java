/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui.editor;

import org.w3c.dom.Element;

import com.tallarix.common.oglml.OGLMLException;

/** Writes one group of editor fields into the element when the editor's OK is pressed. */
public interface IValidatingReplacementFixer {

	String getFixerID();

	boolean isDirty();

	void markDirty();

	void markClean();

	/** Why OK cannot be accepted yet, or null when the fields are valid. */
	String getStateMessage();

	/** Writes the fields into the replacement element; returns the element to go on with (null: none). */
	Element fixReplacement(IOGLMLEditor editor, Element replacement) throws OGLMLException;
}
