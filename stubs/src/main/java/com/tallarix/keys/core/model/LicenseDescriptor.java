/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.keys.core.model;

import java.util.Date;

/** Describes a licensable feature: its company, product and feature ids and names, version, date and flavours. */
public class LicenseDescriptor {
	private final int companyID;
	private final String companyName;
	private final int productID;
	private final String productName;
	private final int featureID;
	private final String featureName;
	private final String description;
	private final double version;
	private final Date date;
	private final boolean[] flavors;

	public LicenseDescriptor(int companyID, String companyName, int productID, String productName, int featureID,
			String featureName, String description, double version, Date date, boolean[] flavors) {
		this.companyID = companyID;
		this.companyName = companyName;
		this.productID = productID;
		this.productName = productName;
		this.featureID = featureID;
		this.featureName = featureName;
		this.description = description;
		this.version = version;
		this.date = date;
		this.flavors = flavors;
	}

	public int getCompanyID() {
		return companyID;
	}

	public String getCompanyName() {
		return companyName;
	}

	public int getProductID() {
		return productID;
	}

	public String getProductName() {
		return productName;
	}

	public int getFeatureID() {
		return featureID;
	}

	public String getFeatureName() {
		return featureName;
	}

	public String getDescription() {
		return description;
	}

	public double getVersion() {
		return version;
	}

	public Date getDate() {
		return date;
	}

	public boolean[] getFlavors() {
		return flavors;
	}
}
