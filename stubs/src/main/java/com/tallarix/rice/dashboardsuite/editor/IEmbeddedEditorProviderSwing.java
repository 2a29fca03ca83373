/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.editor;

import java.awt.Component;

import org.w3c.dom.Element;

/** Builds the embedded editor as Swing components (null when there is nothing to show). */
public interface IEmbeddedEditorProviderSwing extends IEmbeddedEditorProvider {
	Component[] createContents(Element memento);
}
