/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the status listeners of a status provider whose status is combined from its children's:
 * the combined status is the most severe child status (from least to most severe: OK, UNKNOWN,
 * WARNING, MAJOR_WARNING, ERROR), its message lists the children with that status.
 */
public class StatusListenerManagerForTreeParent {
	private static final int[] SEVERITY_ORDER = { IStatusProvider.STATUS_OK, IStatusProvider.STATUS_UNKNOWN,
			IStatusProvider.STATUS_WARNING, IStatusProvider.STATUS_MAJOR_WARNING, IStatusProvider.STATUS_ERROR };

	private final IStatusProvider owner;
	private final List<IStatusListener> listeners = new CopyOnWriteArrayList<IStatusListener>();
	private volatile int status = IStatusProvider.STATUS_UNKNOWN;
	private volatile String message = null;

	public StatusListenerManagerForTreeParent(IStatusProvider owner) {
		this.owner = owner;
	}

	public void addListener(IStatusListener l) {
		if (l != null && !listeners.contains(l))
			listeners.add(l);
	}

	public void removeListener(IStatusListener l) {
		listeners.remove(l);
	}

	public void fireStatusChanged(IStatusProvider provider, int status, String message) {
		for (IStatusListener l : listeners)
			l.statusChanged(provider, status, message);
	}

	/** Combines the children's statuses and tells the listeners. */
	public void updateStatus(IStatusProvider[] children) {
		int worst = IStatusProvider.STATUS_UNKNOWN;
		StringBuilder sb = new StringBuilder();
		if (children != null && children.length > 0) {
			worst = children[0].getStatus();
			for (IStatusProvider child : children)
				if (severity(child.getStatus()) > severity(worst))
					worst = child.getStatus();
			if (worst != IStatusProvider.STATUS_OK)
				for (IStatusProvider child : children) {
					if (child.getStatus() != worst)
						continue;
					String name = child instanceof IDisplayNameProvider ? ((IDisplayNameProvider) child).getDisplayName() : null;
					String msg = child.getStatusMessage();
					if (sb.length() > 0)
						sb.append('\n');
					if (name != null && !name.isEmpty())
						sb.append(name).append(": ");
					sb.append(msg == null ? "" : msg);
				}
		}
		this.status = worst;
		this.message = children == null || children.length == 0 ? null : sb.toString();
		fireStatusChanged(owner, this.status, this.message);
	}

	public int getStatus() {
		return status;
	}

	public String getStatusMessage() {
		return message;
	}

	private static int severity(int status) {
		for (int i = 0; i < SEVERITY_ORDER.length; i++)
			if (SEVERITY_ORDER[i] == status)
				return i;
		return 1; // an unknown level counts as UNKNOWN
	}
}
