/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.elementfactories.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;

import org.w3c.dom.Element;

/**
 * The layout of a panel and of the container tags: a component whose element has a left or top
 * attribute is placed there (sized by its width/height attributes, else its preferred size); the
 * others are stacked top-down, as wide as the container unless their element gives a width.
 */
public class ElementLayout implements LayoutManager {

	@Override
	public void addLayoutComponent(String name, Component comp) {
	}

	@Override
	public void removeLayoutComponent(Component comp) {
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		Insets in = parent.getInsets();
		int width = 0, height = 0;
		for (Rectangle r : bounds(parent, false)) {
			width = Math.max(width, r.x + r.width - in.left);
			height = Math.max(height, r.y + r.height - in.top);
		}
		return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	@Override
	public void layoutContainer(Container parent) {
		Rectangle[] bounds = bounds(parent, true);
		for (int i = 0; i < bounds.length; i++)
			parent.getComponent(i).setBounds(bounds[i]);
	}

	private static Rectangle[] bounds(Container parent, boolean stretch) {
		Insets in = parent.getInsets();
		int y = in.top;
		Rectangle[] bounds = new Rectangle[parent.getComponentCount()];
		for (int i = 0; i < bounds.length; i++) {
			Component c = parent.getComponent(i);
			Object e = c instanceof JComponent ? ((JComponent) c).getClientProperty(DefaultElementFactory.ELEMENT_PROPERTY) : null;
			Element element = e instanceof Element ? (Element) e : null;
			Dimension pref = c.isVisible() ? c.getPreferredSize() : new Dimension();
			int w = intAttribute(element, "width", pref.width);
			int h = intAttribute(element, "height", pref.height);
			if (element != null && (element.hasAttribute("left") || element.hasAttribute("top"))) {
				bounds[i] = new Rectangle(in.left + intAttribute(element, "left", 0), in.top + intAttribute(element, "top", 0), w, h);
			} else {
				if (stretch && intAttribute(element, "width", -1) < 0)
					w = Math.max(0, parent.getWidth() - in.left - in.right);
				bounds[i] = new Rectangle(in.left, y, w, h);
				y += h;
			}
		}
		return bounds;
	}

	/** The attribute's leading digits as a number ("120" or "120px"); dflt if it has none. */
	public static int intAttribute(Element element, String name, int dflt) {
		String value = element == null ? "" : element.getAttribute(name).trim();
		int end = 0;
		while (end < value.length() && Character.isDigit(value.charAt(end)))
			end++;
		return end == 0 || end > 9 ? dflt : Integer.parseInt(value.substring(0, end));
	}
}
