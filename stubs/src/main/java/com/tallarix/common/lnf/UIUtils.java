/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.lnf;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;

/** Look-and-feel helpers: small painted icons and common panel formatting. */
public class UIUtils {
	private static final int ICON_SIZE = 16;

	/** A 16x16 icon showing a 3 by 3 grid. */
	public static Icon getGridIcon() {
		return new PaintedIcon() {
			@Override
			protected void paint(Graphics2D g) {
				g.setColor(new Color(0x4A6FA5));
				for (int row = 0; row < 3; row++) {
					for (int col = 0; col < 3; col++) {
						g.fillRect(1 + col * 5, 1 + row * 5, 4, 4);
					}
				}
			}
		};
	}

	/** A bar with an arrow pointing away from it: shows the navigation bar. */
	public static Icon getOpenNavigationIcon() {
		return new PaintedIcon() {
			@Override
			protected void paint(Graphics2D g) {
				g.setColor(Color.DARK_GRAY);
				g.fillRect(1, 2, 3, 12);
				g.fillPolygon(new Polygon(new int[] {7, 14, 7}, new int[] {3, 8, 13}, 3));
			}
		};
	}

	/** A bar with an arrow pointing into it: hides the navigation bar. */
	public static Icon getCloseNavigationIcon() {
		return new PaintedIcon() {
			@Override
			protected void paint(Graphics2D g) {
				g.setColor(Color.DARK_GRAY);
				g.fillRect(1, 2, 3, 12);
				g.fillPolygon(new Polygon(new int[] {14, 7, 14}, new int[] {3, 8, 13}, 3));
			}
		};
	}

	/** True when the system property "touchui" is "true". */
	public static boolean isTouchUI() {
		return Boolean.getBoolean("touchui");
	}

	/** Gives a panel an empty inset border of 5 pixels on each side. */
	public static void formatInsetJPanel(Container container) {
		if (container instanceof JComponent) {
			((JComponent) container).setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		}
	}

	private static abstract class PaintedIcon implements Icon {
		protected abstract void paint(Graphics2D g);

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.translate(x, y);
				g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				paint(g2);
			} finally {
				g2.dispose();
			}
		}

		@Override
		public int getIconWidth() {
			return ICON_SIZE;
		}

		@Override
		public int getIconHeight() {
			return ICON_SIZE;
		}
	}
}
