/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.util.stringfixers;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.tallarix.common.util.ISimpleContext;

/** Fixes ids and attribute values written in a panel before they are used. */
public class StringFixerRegistry {
	private static final StringFixerRegistry singleton = new StringFixerRegistry();
	private static final Pattern REFERENCE = Pattern.compile("%([A-Za-z0-9_.-]+)%");

	public static StringFixerRegistry getSingleton() {
		return singleton;
	}

	/**
	 * Returns the id trimmed, with each %name% replaced by the context attribute of that name when the
	 * context has one (other %...% text is left as it is). Null stays null.
	 */
	public String fixID(String id, ISimpleContext context) {
		if (id == null)
			return null;
		id = id.trim();
		if (context == null || id.indexOf('%') < 0)
			return id;
		Matcher m = REFERENCE.matcher(id);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			Object value = context.getAttribute(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value.toString() : m.group()));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
