/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.lnf.util;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/** Paints the top icon over the bottom icon, both centred in the larger of the two. */
public class LayeredIcon implements Icon {
	private final Icon bottom;
	private final Icon top;

	public LayeredIcon(Icon bottom, Icon top) {
		this.bottom = bottom;
		this.top = top;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		int w = getIconWidth();
		int h = getIconHeight();
		if (bottom != null) {
			bottom.paintIcon(c, g, x + (w - bottom.getIconWidth()) / 2, y + (h - bottom.getIconHeight()) / 2);
		}
		if (top != null) {
			top.paintIcon(c, g, x + (w - top.getIconWidth()) / 2, y + (h - top.getIconHeight()) / 2);
		}
	}

	@Override
	public int getIconWidth() {
		return Math.max(bottom == null ? 0 : bottom.getIconWidth(), top == null ? 0 : top.getIconWidth());
	}

	@Override
	public int getIconHeight() {
		return Math.max(bottom == null ? 0 : bottom.getIconHeight(), top == null ? 0 : top.getIconHeight());
	}
}
