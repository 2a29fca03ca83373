/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

/** The edit-mode glass of Swing panels that are not grid panels: it frames the panel. */
public class ElementDragGlass extends JComponent {
	private static final long serialVersionUID = 1L;

	private final JRootPane root;

	public ElementDragGlass(JRootPane root) {
		this.root = root;
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Rectangle r = SwingUtilities.convertRectangle(root.getContentPane().getParent(), root.getContentPane().getBounds(), this);
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setColor(new Color(40, 110, 220));
		g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 6f, 4f }, 0f));
		g2.drawRect(r.x + 1, r.y + 1, r.width - 3, r.height - 3);
		g2.dispose();
	}
}
