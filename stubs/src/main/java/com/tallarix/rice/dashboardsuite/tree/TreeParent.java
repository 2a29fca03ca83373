/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A tree node with children. */
public class TreeParent extends TreeObject {
	private final List<TreeObject> children = new CopyOnWriteArrayList<TreeObject>();

	public TreeParent() {
	}

	public TreeParent(String name) {
		super(name);
	}

	public void addChild(TreeObject child) {
		if (child == null || children.contains(child))
			return;
		TreeParent old = child.getParent();
		if (old != null && old != this)
			old.removeChild(child);
		children.add(child);
		child.setParent(this);
		firePropertyChange("children", null, child);
	}

	public void removeChild(TreeObject child) {
		if (children.remove(child)) {
			if (child.getParent() == this)
				child.setParent(null);
			firePropertyChange("children", child, null);
		}
	}

	public TreeObject[] getChildren() {
		return children.toArray(new TreeObject[0]);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public boolean hasVisibleChildren() {
		for (TreeObject child : children)
			if (!child.isHidden())
				return true;
		return false;
	}
}
