/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui.editor;

import org.w3c.dom.Element;

/** The attribute editor for an element already in the document: OK puts the edited copy in its place. */
public class ExistingElementOGLMLEditor extends AbstractOGLMLEditor {
	private final Element existing;

	public ExistingElementOGLMLEditor(Element existing) {
		this.existing = existing;
	}

	@Override
	public Element getExistingElement() {
		return existing;
	}

	/** The fixers work on a copy, so Cancel or a refused OK leaves the element untouched. */
	@Override
	protected Element createReplacement() {
		return (Element) existing.cloneNode(true);
	}

	@Override
	protected void applyReplacement(Element replacement) {
		if (replacement != existing && existing.getParentNode() != null)
			existing.getParentNode().replaceChild(replacement, existing);
	}
}
