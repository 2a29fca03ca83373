/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.swingbean.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/** A filled circle, optionally with a border, of a settable size and colour. */
public class DotIcon implements Icon {
	private int width;
	private int height;
	private Color color;
	private Color borderColor;

	public DotIcon(int size, Color color) {
		this(size, color, null);
	}

	public DotIcon(int size, Color color, Color borderColor) {
		this.width = size;
		this.height = size;
		this.color = color;
		this.borderColor = borderColor;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setIconWidth(int width) {
		this.width = width;
	}

	public void setIconHeight(int height) {
		this.height = height;
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			int d = Math.max(0, Math.min(width, height) - 1);
			int dx = x + (width - 1 - d) / 2;
			int dy = y + (height - 1 - d) / 2;
			if (color != null) {
				g2.setColor(color);
				g2.fillOval(dx, dy, d, d);
			}
			if (borderColor != null) {
				g2.setColor(borderColor);
				g2.drawOval(dx, dy, d, d);
			}
		} finally {
			g2.dispose();
		}
	}
}
