/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/** The named groups the toolbar sorts its insert buttons into. */
public class ToolbarCategories {

	/** A toolbar group: a name and an optional icon. */
	public static class Category {
		private final String name;
		private final Icon icon;

		Category(String name, URL iconURL) {
			this.name = name;
			this.icon = (iconURL == null) ? null : new ImageIcon(iconURL);
		}

		public String getName() {
			return name;
		}

		public Icon getIcon() {
			return icon;
		}
	}

	private static final Map<String, Category> categories = new LinkedHashMap<String, Category>();

	public static synchronized boolean categoryExist(String name) {
		return categories.containsKey(name);
	}

	/** The category registered under this name, or null. */
	public static synchronized Category getCategory(String name) {
		return categories.get(name);
	}

	/** Registers a category; a name already registered keeps its first category, which is returned. */
	public static synchronized Category registerCategory(String name, URL iconURL) {
		Category category = categories.get(name);
		if (category == null) {
			category = new Category(name, iconURL);
			categories.put(name, category);
		}
		return category;
	}

	/** All categories, in the order they were registered. */
	public static synchronized List<Category> getCategories() {
		return new ArrayList<Category>(categories.values());
	}
}
