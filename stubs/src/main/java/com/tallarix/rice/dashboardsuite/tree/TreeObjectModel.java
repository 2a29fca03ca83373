/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/** A Swing tree model over a {@link TreeObject} tree, showing the children its filter accepts. */
public class TreeObjectModel implements TreeModel {

	public interface TreeObjectFilter {
		boolean accept(TreeObject object);
	}

	/** Accepts the objects that are not hidden. */
	public static class DefaultTreeObjectFilter implements TreeObjectFilter {
		@Override
		public boolean accept(TreeObject object) {
			return !object.isHidden();
		}
	}

	private final TreeObject root;
	private TreeObjectFilter filter;
	private final List<TreeModelListener> listeners = new CopyOnWriteArrayList<TreeModelListener>();

	public TreeObjectModel(TreeObject root) {
		this.root = root;
	}

	/** Sets the filter (null accepts all) and tells the listeners the tree changed. */
	public void setFilter(TreeObjectFilter filter) {
		this.filter = filter;
		TreeModelEvent e = new TreeModelEvent(this, new TreePath(root));
		for (TreeModelListener l : listeners)
			l.treeStructureChanged(e);
	}

	private List<TreeObject> children(Object parent) {
		List<TreeObject> result = new ArrayList<TreeObject>();
		if (parent instanceof TreeParent)
			for (TreeObject child : ((TreeParent) parent).getChildren())
				if (filter == null || filter.accept(child))
					result.add(child);
		return result;
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public Object getChild(Object parent, int index) {
		List<TreeObject> c = children(parent);
		return index >= 0 && index < c.size() ? c.get(index) : null;
	}

	@Override
	public int getChildCount(Object parent) {
		return children(parent).size();
	}

	@Override
	public boolean isLeaf(Object node) {
		return !(node instanceof TreeParent);
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return children(parent).indexOf(child);
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}
}
