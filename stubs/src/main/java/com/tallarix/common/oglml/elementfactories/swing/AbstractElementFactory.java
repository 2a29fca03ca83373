/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.elementfactories.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;

import org.w3c.dom.Element;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.IStyledElementFactory;
import com.tallarix.common.oglml.swing.context.StyleFormatter;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;

/** Base of the Swing element factories: applies an element's plain style attributes to what it built. */
public abstract class AbstractElementFactory implements IStyledElementFactory<Component> {

	/**
	 * Applies the element's attributes to the component: style (through the context's control
	 * formatter), tooltip, bg and fg (#RRGGBB), width and height (preferred size).
	 */
	public void fixComponentStyle(Element element, IStyledElementContext<Component> context, Component component) {
		if (element == null || !(component instanceof JComponent))
			return;
		JComponent c = (JComponent) component;
		if (element.hasAttribute("style") && context != null)
			context.getControlFormatter().formatControl(element.getAttribute("style"), c);
		if (element.hasAttribute("tooltip"))
			c.setToolTipText(StringFixerRegistry.getSingleton().fixID(element.getAttribute("tooltip"), context));
		Color bg = StyleFormatter.parseColor(element.getAttribute("bg"));
		if (bg != null) {
			c.setBackground(bg);
			c.setOpaque(true);
		}
		Color fg = StyleFormatter.parseColor(element.getAttribute("fg"));
		if (fg != null)
			c.setForeground(fg);
		int width = ElementLayout.intAttribute(element, "width", -1);
		int height = ElementLayout.intAttribute(element, "height", -1);
		if (width >= 0 || height >= 0) {
			Dimension pref = c.getPreferredSize();
			c.setPreferredSize(new Dimension(width >= 0 ? width : pref.width, height >= 0 ? height : pref.height));
		}
	}

	public void fixComponentStyle(Element element, IStyledElementContext<Component> context, Component[] components) {
		if (components != null)
			for (Component c : components)
				fixComponentStyle(element, context, c);
	}
}
