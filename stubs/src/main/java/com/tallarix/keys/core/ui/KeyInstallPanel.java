/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.keys.core.ui;

import com.tallarix.keys.core.RKException;
import com.tallarix.keys.core.controller.LicenseUtils;
import com.tallarix.keys.core.model.LicenseDescriptor;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** Shows the licence state of one feature (no licence can be installed with this key system). */
public class KeyInstallPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private final LicenseUtils licenses;
	private final long fullFeatureID;
	private final JLabel label = new JLabel("", SwingConstants.CENTER);

	public KeyInstallPanel(LicenseUtils licenses, long fullFeatureID) {
		super(new BorderLayout());
		this.licenses = licenses;
		this.fullFeatureID = fullFeatureID;
		add(label, BorderLayout.CENTER);
	}

	/** Asks the key system for the feature again and shows its answer. */
	public void refreshData() {
		String text;
		try {
			text = licenses.getLicenseDataManager().checkout(fullFeatureID, false).getMessage();
		} catch (RKException e) {
			text = e.getMessage();
		}
		LicenseDescriptor d = licenses.getLicenseDescriptorManager().getDescriptor(fullFeatureID);
		if (d != null) {
			text += " (" + d.getFeatureName() + ", " + d.getProductName() + ", " + d.getCompanyName() + ")";
		}
		label.setText(text);
	}
}
