/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.tree;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/** Shows a {@link TreeObject} by its display name. */
public class TreeObjectRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 1L;

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
			boolean leaf, int row, boolean hasFocus) {
		Object shown = value instanceof TreeObject ? ((TreeObject) value).getDisplayName() : value;
		return super.getTreeCellRendererComponent(tree, shown, sel, expanded, leaf, row, hasFocus);
	}
}
