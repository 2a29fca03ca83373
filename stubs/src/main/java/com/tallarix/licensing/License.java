/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.licensing;

import com.tallarix.licensing.model.LicenseServerState;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The licence of one feature and its observers. Only a grant from the licence server would make it
 * valid, and the stand-in server refuses every checkout, so it is never valid and has no grace
 * period.
 */
public class License {
	private final List<ILicenseObserver> observers = new CopyOnWriteArrayList<ILicenseObserver>();
	private volatile LicenseServerState serverState;

	/** Always false: the licence server grants no licence. */
	public boolean isValidLicense() {
		return false;
	}

	public boolean hasObservers() {
		return !observers.isEmpty();
	}

	/** No grace period is ever granted. */
	public boolean isInGracePeriod() {
		return false;
	}

	/** Milliseconds of grace period left: none. */
	public long getRemainingGracePeriodTime() {
		return 0;
	}

	void addObserver(ILicenseObserver observer) {
		if (!observers.contains(observer)) {
			observers.add(observer);
		}
		observer.setLicense(this);
	}

	void removeObserver(ILicenseObserver observer) {
		observers.remove(observer);
	}

	/** Takes the server's answer; the observers are told when it differs from the last one. */
	void setServerState(LicenseServerState state) {
		boolean changed = !Objects.equals(serverState, state);
		serverState = state;
		if (changed) {
			for (ILicenseObserver observer : observers) {
				observer.licenseStateChanged();
			}
		}
	}
}
