/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.editor;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.osgi.framework.Bundle;

/**
 * Editor input for a document reached by URL: the path is an entry of the bundle bundleID when
 * one is given, otherwise a full URL.
 */
public class URLEditorInput implements IEditorInput {
	private final URL imageURL;
	private final String path;
	private final String name;
	private final String bundleID;

	public URLEditorInput(URL imageURL, String path, String name, String bundleID) {
		this.imageURL = imageURL;
		this.path = path;
		this.name = name;
		this.bundleID = bundleID;
	}

	/** The document's URL, or null when the bundle is missing or the path is not a URL. */
	public URL getFile() {
		if (path == null)
			return null;
		if (bundleID != null) {
			Bundle bundle = Platform.getBundle(bundleID);
			return bundle == null ? null : bundle.getEntry(path);
		}
		try {
			return new URL(path);
		} catch (MalformedURLException e) {
			return null;
		}
	}

	public URL getImageDescriptorURL() {
		return imageURL;
	}

	@Override
	public String getName() {
		if (name != null)
			return name;
		if (path == null)
			return "";
		String p = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return p.substring(p.lastIndexOf('/') + 1);
	}

	@Override
	public String getToolTipText() {
		return path != null ? path : getName();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		if (imageURL == null)
			return null;
		return ImageDescriptor.createFromURL(imageURL);
	}

	@Override
	public boolean exists() {
		return getFile() != null;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(this))
			return adapter.cast(this);
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof URLEditorInput))
			return false;
		URLEditorInput other = (URLEditorInput) obj;
		return Objects.equals(path, other.path) && Objects.equals(bundleID, other.bundleID);
	}

	@Override
	public int hashCode() {
		return Objects.hash(path, bundleID);
	}
}
