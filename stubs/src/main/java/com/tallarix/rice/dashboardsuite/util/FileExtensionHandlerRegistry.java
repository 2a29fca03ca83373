/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.util;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Which handler opens files of which extension. Extensions are matched without case and with or
 * without a leading dot. Handlers are registered with {@link #registerHandler} /
 * {@link #registerSwingHandler} or declared at the extension point {@value #EXTENSION_POINT}
 * (elements "handler" and "swingHandler", attributes "extension" (without dot) and "class"); a
 * handler registered in code wins over a declared one.
 */
public class FileExtensionHandlerRegistry {
	public static final String EXTENSION_POINT = "com.tallarix.rice.dashboardsuite.fileExtensionHandlers";

	private static final FileExtensionHandlerRegistry instance = new FileExtensionHandlerRegistry();

	private final Map<String, IFileExtensionHandler> handlers = new ConcurrentHashMap<String, IFileExtensionHandler>();
	private final Map<String, ISwingFileExtensionHandler> swingHandlers = new ConcurrentHashMap<String, ISwingFileExtensionHandler>();
	private boolean extensionsRead = false;

	public static FileExtensionHandlerRegistry getDefault() {
		return instance;
	}

	public void registerHandler(String extension, IFileExtensionHandler handler) {
		handlers.put(key(extension), handler);
	}

	public void registerSwingHandler(String extension, ISwingFileExtensionHandler handler) {
		swingHandlers.put(key(extension), handler);
	}

	/** The handler for the extension, or null. */
	public IFileExtensionHandler getListener(String extension) {
		if (extension == null)
			return null;
		readExtensions();
		return handlers.get(key(extension));
	}

	/** The Swing handler for the extension, or null. */
	public ISwingFileExtensionHandler getSwingListener(String extension) {
		if (extension == null)
			return null;
		readExtensions();
		return swingHandlers.get(key(extension));
	}

	private static String key(String extension) {
		String ext = extension.trim().toLowerCase(Locale.ROOT);
		return ext.startsWith(".") ? ext.substring(1) : ext;
	}

	private synchronized void readExtensions() {
		if (extensionsRead)
			return;
		extensionsRead = true;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		if (reg == null)
			return;
		for (IConfigurationElement el : reg.getConfigurationElementsFor(EXTENSION_POINT)) {
			String ext = el.getAttribute("extension");
			if (ext == null)
				continue;
			try {
				if ("handler".equals(el.getName()) && !handlers.containsKey(key(ext))) {
					Object o = el.createExecutableExtension("class");
					if (o instanceof IFileExtensionHandler)
						handlers.put(key(ext), (IFileExtensionHandler) o);
				} else if ("swingHandler".equals(el.getName()) && !swingHandlers.containsKey(key(ext))) {
					Object o = el.createExecutableExtension("class");
					if (o instanceof ISwingFileExtensionHandler)
						swingHandlers.put(key(ext), (ISwingFileExtensionHandler) o);
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
}
