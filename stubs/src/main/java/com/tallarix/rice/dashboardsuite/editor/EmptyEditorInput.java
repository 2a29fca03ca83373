/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.editor;

import java.net.URL;

/**
 * Editor input with no document behind it, only a title and an icon: a URL input whose
 * {@link #getFile()} is null, so the panel editor starts an empty panel and saving asks for a file.
 */
public class EmptyEditorInput extends URLEditorInput {
	private final boolean exists;

	/** exists is what {@link #exists()} reports. */
	public EmptyEditorInput(String name, URL imageURL, boolean exists) {
		super(imageURL, null, name, null);
		this.exists = exists;
	}

	@Override
	public boolean exists() {
		return exists;
	}
}
