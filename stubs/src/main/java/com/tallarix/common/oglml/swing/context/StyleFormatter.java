/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.swing.context;

import java.awt.Color;
import java.awt.Font;

import javax.swing.JComponent;

import com.tallarix.common.oglml.context.IStyledElementContext;

/**
 * Formats a control from a style string such as "<bg#FFFFFF;fg#000000;size:bigger;font:bold>":
 * bg#RRGGBB (background, opaque), fg#RRGGBB (foreground), size:bigger|smaller|N (font size),
 * font:bold|italic|plain|family-name. Anything else is ignored.
 */
public class StyleFormatter implements IStyledElementContext.ControlFormatter {
	public static final StyleFormatter INSTANCE = new StyleFormatter();

	@Override
	public void formatControl(String style, JComponent component) {
		if (style == null || component == null)
			return;
		for (String token : style.replace("<", "").replace(">", "").split(";")) {
			token = token.trim();
			Font font = component.getFont();
			if (token.startsWith("bg#") && parseColor(token.substring(2)) != null) {
				component.setBackground(parseColor(token.substring(2)));
				component.setOpaque(true);
			} else if (token.startsWith("fg#") && parseColor(token.substring(2)) != null) {
				component.setForeground(parseColor(token.substring(2)));
			} else if (token.startsWith("size:") && font != null) {
				String size = token.substring(5);
				if ("bigger".equals(size))
					component.setFont(font.deriveFont(font.getSize2D() + 4));
				else if ("smaller".equals(size))
					component.setFont(font.deriveFont(font.getSize2D() - 2));
				else if (size.matches("\\d+"))
					component.setFont(font.deriveFont(Float.parseFloat(size)));
			} else if (token.startsWith("font:") && font != null) {
				String name = token.substring(5);
				if ("bold".equals(name))
					component.setFont(font.deriveFont(Font.BOLD));
				else if ("italic".equals(name))
					component.setFont(font.deriveFont(Font.ITALIC));
				else if ("plain".equals(name))
					component.setFont(font.deriveFont(Font.PLAIN));
				else if (!name.isEmpty())
					component.setFont(new Font(name, font.getStyle(), font.getSize()));
			}
		}
	}

	/** "#RRGGBB" (or "RRGGBB") as a colour; null if it is not one. */
	public static Color parseColor(String value) {
		if (value == null || value.trim().isEmpty())
			return null;
		value = value.trim();
		try {
			return Color.decode(value.startsWith("#") ? value : "#" + value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
