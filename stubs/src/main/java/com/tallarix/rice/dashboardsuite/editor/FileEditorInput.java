/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.editor;

import java.io.File;
import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input for a file on disk, shown with the icon at imageURL. Two inputs on the same file
 * are equal, so the workbench finds the editor already open on it.
 */
public class FileEditorInput implements IEditorInput {
	private final URL imageURL;
	private File file;

	public FileEditorInput(URL imageURL, String path) {
		this.imageURL = imageURL;
		this.file = new File(path);
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public String getName() {
		return file.getName();
	}

	@Override
	public String getToolTipText() {
		return file.getAbsolutePath();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		if (imageURL == null)
			return null;
		return ImageDescriptor.createFromURL(imageURL);
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (adapter.isInstance(this))
			return adapter.cast(this);
		if (adapter == File.class)
			return adapter.cast(file);
		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof FileEditorInput))
			return false;
		return file.getAbsoluteFile().equals(((FileEditorInput) obj).file.getAbsoluteFile());
	}

	@Override
	public int hashCode() {
		return file.getAbsoluteFile().hashCode();
	}
}
