/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.editor;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input with no document behind it, only a title and an icon. Inputs with the same name
 * are equal, so a second launch finds the editor already open.
 */
public class EmptyEditorInput implements IEditorInput {
	private final String name;
	private final URL imageURL;
	private final boolean exists;

	/** exists is what {@link #exists()} reports. */
	public EmptyEditorInput(String name, URL imageURL, boolean exists) {
		this.name = name;
		this.imageURL = imageURL;
		this.exists = exists;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getToolTipText() {
		return name;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		if (imageURL == null)
			return null;
		return ImageDescriptor.createFromURL(imageURL);
	}

	@Override
	public boolean exists() {
		return exists;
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
		if (!(obj instanceof EmptyEditorInput))
			return false;
		String otherName = ((EmptyEditorInput) obj).name;
		return name == null ? otherName == null : name.equals(otherName);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}
}
