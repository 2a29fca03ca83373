/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.editor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.w3c.dom.Element;

/** Builds the embedded editor as SWT controls inside parent. */
public interface IEmbeddedEditorProviderSWT extends IEmbeddedEditorProvider {
	void createContents(Composite parent, Element memento) throws PartInitException;
}
