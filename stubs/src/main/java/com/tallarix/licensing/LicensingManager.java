/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.licensing;

import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.licensing.activation.ActivationUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Checks licences out from the licence server. It initialises in the background by contacting the
 * server (whose answer goes to ActivationUtils); checkouts ask the server, which refuses them, and
 * the License tells its observers when its state is known or changes.
 */
public class LicensingManager {
	private static final LicensingManager DEFAULT = new LicensingManager();

	private final LicenseServer server = new LicenseServer();
	private final CountDownLatch initialization = new CountDownLatch(1);
	private final Map<Long, License> licenses = new ConcurrentHashMap<Long, License>();

	private LicensingManager() {
		Thread init = new Thread(this::initialize, "Licensing initialization");
		init.setDaemon(true);
		init.start();
	}

	public static LicensingManager getDefault() {
		return DEFAULT;
	}

	private void initialize() {
		try {
			ActivationUtils.getInstance().setLicenseServerState(server.contact());
		} finally {
			initialization.countDown();
		}
	}

	public boolean isInitialized() {
		return initialization.getCount() == 0;
	}

	/** Blocks until initialised (returns early, with the interrupt flag set, if interrupted). */
	public void waitForInitialization() {
		try {
			initialization.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The License of this feature; null if it was never checked out. */
	public License getLicense(long featureID) {
		return licenses.get(featureID);
	}

	/**
	 * Asks the licence server for the feature. The observer (may be null) is attached to the
	 * feature's License first, so it is told when the server's answer is new.
	 */
	public License checkout(long featureID, ILicenseObserver observer, LicenseDescriptor descriptor) {
		waitForInitialization();
		License license = licenses.computeIfAbsent(featureID, id -> new License());
		if (observer != null) {
			license.addObserver(observer);
		}
		license.setServerState(server.checkout(featureID, descriptor));
		return license;
	}
}
