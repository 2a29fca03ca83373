/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.connection.util;

/** Parsing and formatting of numbers in strings. */
public class StringParseUtils {
	private StringParseUtils() {
	}

	/** The decimal int in the string (spaces around it ignored), or 0 when it is null or not an int. */
	public static int parseIntSafe(String s) {
		if (s == null) {
			return 0;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The value in upper-case hex, padded with leading zeros to at least digits digits (a negative
	 * value gives its 32-bit two's complement, 8 digits).
	 */
	public static String formatAsHex(int value, int digits) {
		StringBuilder sb = new StringBuilder(Integer.toHexString(value).toUpperCase());
		while (sb.length() < digits) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}
}
