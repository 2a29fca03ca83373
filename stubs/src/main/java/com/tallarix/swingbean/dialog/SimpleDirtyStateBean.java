/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.swingbean.dialog;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/** A dirty flag that fires the property change "dirty" when it changes. */
public class SimpleDirtyStateBean {
	private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private boolean dirty = false;

	public void markDirty() {
		setDirty(true);
	}

	public void markClean() {
		setDirty(false);
	}

	public boolean isDirty() {
		return dirty;
	}

	private void setDirty(boolean newDirty) {
		boolean old = dirty;
		dirty = newDirty;
		changes.firePropertyChange("dirty", old, newDirty);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changes.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changes.removePropertyChangeListener(listener);
	}
}
