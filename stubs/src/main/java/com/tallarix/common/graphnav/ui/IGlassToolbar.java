/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui;

/** The edit-mode toolbar that a {@link GridGlass} shows next to its panel. */
public interface IGlassToolbar {

	/** Binds the toolbar to its glass; called once, right after it is created. */
	void init(GridGlass glass);

	/** The glass selected a new target; the toolbar offers what can be inserted there. */
	void setActiveTarget(ISelectionAcceptor target);

	void showDialog();

	void hideDialog();

	boolean hasFocus();

	/** The glass is gone; the toolbar hides for good. */
	void close();
}
