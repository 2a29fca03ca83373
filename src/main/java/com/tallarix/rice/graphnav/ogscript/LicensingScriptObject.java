/*
 * Exposes license queries and checkout to OGScript. Feature state is read at once from the default
 * licensing manager. Checkout runs on a SwingWorker thread that waits for the manager to
 * initialize and then reports to an OGScriptLicenseObserver. The observer is returned immediately
 * so the script can later pass it to checkinLicense, which closes it.
 */
package com.tallarix.rice.graphnav.ogscript;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.licensing.ILicenseObserver;
import com.tallarix.licensing.License;
import com.tallarix.licensing.LicensingManager;
import com.tallarix.licensing.activation.ActivationUtils;
import com.tallarix.licensing.model.LicenseServerState;

import javax.swing.SwingWorker;

import org.mozilla.javascript.Function;

public class LicensingScriptObject {
	
	private IStyledElementContext<?> context;
	
	public LicensingScriptObject(IStyledElementContext<?> context) {
		this.context = context;
	}
	
	/**
	 * Returns true only when the manager is initialized, a license exists for the feature, that
	 * license is valid and it has observers. Every other case returns false without waiting for
	 * initialization.
	 */
	public boolean isLicenseActive(long featureID) {
		LicensingManager licensingManager = LicensingManager.getDefault();
		if (!licensingManager.isInitialized()) 
			return false;
		License license = licensingManager.getLicense(featureID);
		if (license == null)
			return false;
		if (license.isValidLicense()) 
			if (license.hasObservers())
				return true;
		return false;
			
	}
	
	/**
	 * Returns the current license server state, or null if activation
	 * has not been initialized.
	 */
	public LicenseServerState getLicenseServerState() {
		ActivationUtils activationUtils = ActivationUtils.getInstance();
		if (!activationUtils.isInitialized())
			return null;
		return activationUtils.getLicenseServerState();
	}
	
	/**
	 * The observer is returned before the checkout has run, so results reach the script later
	 * through the callback.
	 */
	public OGScriptLicenseObserver checkoutLicense(long featureID, Function callback) {
		OGScriptLicenseObserver observer = new OGScriptLicenseObserver(context, callback);
		checkoutInBackground(featureID, observer);
		return observer;
	}
	
	
	private void checkoutInBackground(final long featureID, final ILicenseObserver observer) {
		SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>() {

			@Override
			protected Void doInBackground() {
				LicensingManager licensingManager = LicensingManager.getDefault();
				// This blocks the worker thread rather than the caller, so a script may call
				// checkoutLicense before licensing has finished initializing.
				licensingManager.waitForInitialization();
				licensingManager.checkout(featureID, observer, null);
				return null;
			}
		};
		swingWorker.execute();
	}
	
	public void checkinLicense(OGScriptLicenseObserver observer) {
		if (observer != null)
			observer.close();
	}
}
