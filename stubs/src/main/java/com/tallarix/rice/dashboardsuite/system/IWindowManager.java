/* Stand-in for the maker's host program (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.system;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.io.File;

/** The program's windows as panels see them. Published as an OSGi service. */
public interface IWindowManager {
	/** Property fired when the navigation bar is shown (new value true) or hidden (false). */
	String NAVIGATION_BAR_PROPERTY = "nav";

	/** Opens the file with the handler registered for its extension. */
	void openEditor(File file);

	/** Opens the editor of the object registered under the identifier. */
	void openEditor(String id);

	/** Closes the editor whose contents hold the component. */
	void closeEditor(Component component);

	void setNavigationBarVisible(boolean visible);

	void addPropertyChangeListener(String property, PropertyChangeListener listener);

	/** Removes the listener, whatever property it was added for. */
	void removePropertyChangeListener(PropertyChangeListener listener);
}
