/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.utils;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Opens a URL in the system's web browser. Failures are logged, never shown as dialogs. */
public class BareBonesBrowserLaunch {
	private static final Logger log = LoggerFactory.getLogger(BareBonesBrowserLaunch.class);

	public static void openURL(String url) {
		if (url == null || url.isEmpty()) {
			return;
		}
		try {
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch (Exception e) {
			log.debug("Desktop browse failed for " + url + ", trying the system opener", e);
		}
		String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		String[] cmd;
		if (os.startsWith("windows")) {
			cmd = new String[] {"rundll32", "url.dll,FileProtocolHandler", url};
		} else if (os.startsWith("mac")) {
			cmd = new String[] {"open", url};
		} else {
			cmd = new String[] {"xdg-open", url};
		}
		try {
			new ProcessBuilder(cmd).redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		} catch (IOException e) {
			log.warn("Could not open " + url + ": " + e.getMessage());
		}
	}
}
