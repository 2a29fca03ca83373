/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.tree;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IAdaptable;

import com.tallarix.rice.dashboardsuite.util.IStatusListener;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;

/** A node of the program's product tree. It reports OK until the program sets another status. */
public class TreeObject implements IAdaptable, IStatusProvider {
	private String name;
	private TreeParent parent;
	private boolean hidden;
	private final Map<String, Object> clientProperties = new ConcurrentHashMap<String, Object>();
	private final List<ITreeObjectListener> treeListeners = new CopyOnWriteArrayList<ITreeObjectListener>();
	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
	private final List<IStatusListener> statusListeners = new CopyOnWriteArrayList<IStatusListener>();
	private volatile int status = STATUS_OK;
	private volatile String statusMessage;

	public TreeObject() {
	}

	public TreeObject(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return name;
	}

	public TreeParent getParent() {
		return parent;
	}

	/** Set by {@link TreeParent#addChild} and {@link TreeParent#removeChild}. */
	public void setParent(TreeParent parent) {
		this.parent = parent;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		boolean old = this.hidden;
		this.hidden = hidden;
		pcs.firePropertyChange("hidden", old, hidden);
	}

	public Object getClientProperty(String key) {
		return clientProperties.get(key);
	}

	/** Stores value under key (a null value removes it) and fires a property change named key. */
	public void putClientProperty(String key, Object value) {
		Object old = value == null ? clientProperties.remove(key) : clientProperties.put(key, value);
		pcs.firePropertyChange(key, old, value);
	}

	/** Removes this object from its parent and tells the tree listeners it closed. */
	public void close() {
		TreeParent p = getParent();
		if (p != null)
			p.removeChild(this);
		fireClosed(this);
	}

	protected void fireClosed(TreeObject object) {
		for (ITreeObjectListener l : treeListeners)
			l.treeObjectClosed(object);
	}

	public void addTreeObjectListener(ITreeObjectListener l) {
		if (l != null && !treeListeners.contains(l))
			treeListeners.add(l);
	}

	public void removeTreeObjectListener(ITreeObjectListener l) {
		treeListeners.remove(l);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		pcs.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		pcs.removePropertyChangeListener(l);
	}

	protected void firePropertyChange(String property, Object oldValue, Object newValue) {
		pcs.firePropertyChange(property, oldValue, newValue);
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public String getStatusMessage() {
		return statusMessage;
	}

	/** Sets the status (a STATUS_ level) and message and tells the status listeners. */
	public void setStatus(int status, String message) {
		this.status = status;
		this.statusMessage = message;
		for (IStatusListener l : statusListeners)
			l.statusChanged(this, status, message);
	}

	@Override
	public void addStatusListener(IStatusListener listener) {
		if (listener != null && !statusListeners.contains(listener))
			statusListeners.add(listener);
	}

	@Override
	public void removeStatusListener(IStatusListener listener) {
		statusListeners.remove(listener);
	}

	/** This object when it is an instance of adapter, else null. */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter != null && adapter.isInstance(this))
			return adapter.cast(this);
		return null;
	}

	@Override
	public String toString() {
		String n = getDisplayName();
		return n == null ? super.toString() : n;
	}
}
