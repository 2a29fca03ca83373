/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.keys.core.util;

/**
 * Full feature ids. A full feature id is written in decimal as company, product and feature, the
 * product and the feature with three digits each (featureid="12-345-678" is company 12, product
 * 345, feature 678; the tags drop the non-digits): full = company * 1000000 + product * 1000 + feature.
 */
public class RKUtils {
	private RKUtils() {
	}

	/** {company, product, feature} of a full feature id; null for a negative id or a company beyond int. */
	public static int[] splitFullFeatureID(long fullFeatureID) {
		long company = fullFeatureID / 1000000L;
		if (fullFeatureID < 0 || company > Integer.MAX_VALUE) {
			return null;
		}
		return new int[] { (int) company, (int) (fullFeatureID / 1000L % 1000L), (int) (fullFeatureID % 1000L) };
	}

	/** The full feature id of company, product and feature (the inverse of splitFullFeatureID). */
	public static long getFullFeatureID(int company, int product, int feature) {
		return company * 1000000L + product * 1000L + feature;
	}
}
