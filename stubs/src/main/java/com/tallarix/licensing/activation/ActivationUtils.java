/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.licensing.activation;

import com.tallarix.licensing.model.LicenseServerState;

/**
 * The activation of this installation with the licence server. It is initialised once the
 * LicensingManager has contacted the server and handed over the server's answer.
 */
public class ActivationUtils {
	private static final ActivationUtils INSTANCE = new ActivationUtils();

	private volatile LicenseServerState licenseServerState;

	private ActivationUtils() {
	}

	public static ActivationUtils getInstance() {
		return INSTANCE;
	}

	public boolean isInitialized() {
		return licenseServerState != null;
	}

	/** The licence server's last answer; null before activation is initialised. */
	public LicenseServerState getLicenseServerState() {
		return licenseServerState;
	}

	/** Records the licence server's answer (called by the LicensingManager after contacting it). */
	public void setLicenseServerState(LicenseServerState state) {
		licenseServerState = state;
	}
}
