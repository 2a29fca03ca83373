/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.licensing;

import com.tallarix.common.util.IMustBeClosed;

/**
 * Base of the licence observers: keeps the observed License and hands state changes to
 * validationStateChanged(). close() releases the observer from its License.
 */
public abstract class AbstractLicenseObserver implements ILicenseObserver, IMustBeClosed {

	/** The observed License; null until checked out and after close(). */
	protected volatile License license;

	@Override
	public void setLicense(License license) {
		this.license = license;
	}

	@Override
	public void licenseStateChanged() {
		validationStateChanged();
	}

	public boolean isValidLicense() {
		License l = license;
		return l != null && l.isValidLicense();
	}

	/** Removes this observer from its License. */
	@Override
	public void close() {
		License l = license;
		if (l != null) {
			l.removeObserver(this);
		}
		license = null;
	}

	/** Called when the validation state of the observed License is known or changes. */
	protected abstract void validationStateChanged();
}
