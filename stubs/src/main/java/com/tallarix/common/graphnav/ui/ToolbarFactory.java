/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui;

/** Makes the toolbar of each {@link GridGlass}; the application sets the one to use. */
public abstract class ToolbarFactory {
	private static ToolbarFactory factory;

	public static void setFactory(ToolbarFactory newFactory) {
		factory = newFactory;
	}

	/** The factory set last, or null when none is set (the glass then has no toolbar). */
	public static ToolbarFactory getFactory() {
		return factory;
	}

	public abstract IGlassToolbar createToolbar(GridGlass glass);
}
