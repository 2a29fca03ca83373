/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Resolves paths written in a panel. A relative path is taken relative to the panel's own file or
 * URL, which the panel keeps in its context under {@link #BASE_URL_ATTRIBUTE}.
 */
public class ContextUtils {
	/** Context attribute holding the URL of the panel's file (a java.net.URL). */
	public static final String BASE_URL_ATTRIBUTE = "oglml.baseURL";

	private ContextUtils() {
	}

	/**
	 * The file a path names: an absolute path or a file: URL as it is, a relative path against the
	 * folder of the panel's file. Null for a blank path, a URL of another kind, or a relative path in a
	 * panel that has no file. The file may not exist: callers check.
	 */
	public static File getAsFile(ISimpleContext context, String path) {
		if (path == null || path.trim().isEmpty())
			return null;
		path = path.trim();
		if (hasScheme(path)) {
			try {
				URI uri = new URI(path);
				return "file".equalsIgnoreCase(uri.getScheme()) ? new File(uri) : null;
			} catch (URISyntaxException | IllegalArgumentException e) {
				return null;
			}
		}
		File file = new File(path);
		if (file.isAbsolute())
			return file;
		URL base = getBaseURL(context);
		if (base == null || !"file".equalsIgnoreCase(base.getProtocol()))
			return null;
		try {
			return new File(new File(base.toURI()).getParentFile(), path);
		} catch (URISyntaxException | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * The URL a path names: a URL as it is, an absolute file path as a file: URL, a relative path
	 * against the panel's file or URL. Null for a blank path or a relative path in a panel that has no
	 * file or URL.
	 */
	public static URL getFromPath(ISimpleContext context, String path) throws MalformedURLException {
		if (path == null || path.trim().isEmpty())
			return null;
		path = path.trim();
		if (hasScheme(path))
			return new URL(path);
		File file = new File(path);
		if (file.isAbsolute())
			return file.toURI().toURL();
		URL base = getBaseURL(context);
		return base == null ? null : new URL(base, path.replace(File.separatorChar, '/'));
	}

	private static URL getBaseURL(ISimpleContext context) {
		Object base = context == null ? null : context.getAttribute(BASE_URL_ATTRIBUTE);
		return base instanceof URL ? (URL) base : null;
	}

	/** "http://..", "file:/..", but not a Windows drive such as "C:\..". */
	private static boolean hasScheme(String path) {
		int colon = path.indexOf(':');
		return colon > 1 && path.substring(0, colon).matches("[A-Za-z][A-Za-z0-9+.-]*");
	}
}
