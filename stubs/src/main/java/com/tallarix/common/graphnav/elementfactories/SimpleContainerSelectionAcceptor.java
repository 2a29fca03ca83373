/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.elementfactories;

import javax.swing.JComponent;

import org.w3c.dom.Element;

/**
 * Marks a component as the one the edit-mode glass selects for an element: a click inside the
 * component selects {@link #getElement()}.
 */
public class SimpleContainerSelectionAcceptor {
	/** The client property the component carries this acceptor under. */
	public static final String CLIENT_PROPERTY = "SelectionAcceptor";

	private final Element element;
	private final boolean acceptsChildren;
	private final boolean acceptsDrops;

	public SimpleContainerSelectionAcceptor(JComponent component, Element element, boolean acceptsChildren, boolean acceptsDrops) {
		this.element = element;
		this.acceptsChildren = acceptsChildren;
		this.acceptsDrops = acceptsDrops;
		component.putClientProperty(CLIENT_PROPERTY, this);
	}

	public Element getElement() {
		return element;
	}

	/** Whether new elements may be inserted inside the element. */
	public boolean acceptsChildren() {
		return acceptsChildren;
	}

	/** Whether objects may be dropped onto the element. */
	public boolean acceptsDrops() {
		return acceptsDrops;
	}
}
