/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui;

import java.awt.Component;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.tallarix.common.oglml.context.IStyledElementContext;

/** The place in a panel that edit mode has selected: new elements go there. */
public interface ISelectionAcceptor {

	/** The panel's document. */
	Document getDocument();

	/** The panel's context. */
	IStyledElementContext<Component> getContext();

	/** The selected element, or null when the panel itself (its root) is selected. */
	Element getTargetElement();
}
