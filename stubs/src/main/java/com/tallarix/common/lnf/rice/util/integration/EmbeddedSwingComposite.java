/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.lnf.rice.util.integration;

import java.awt.Frame;

import org.eclipse.swt.SWT;
import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.widgets.Composite;

/**
 * An {@link SWT#EMBEDDED} composite that hosts an AWT frame made with {@link SWT_AWT#new_Frame}.
 * SWT_AWT sizes the frame with the composite and disposes it when the composite is disposed.
 */
public class EmbeddedSwingComposite extends Composite {
	private final Frame frame;

	/** Must be called on the SWT user-interface thread. */
	public EmbeddedSwingComposite(Composite parent, int style) {
		super(parent, style | SWT.EMBEDDED | SWT.NO_BACKGROUND);
		frame = SWT_AWT.new_Frame(this);
	}

	/** The AWT frame inside this composite. */
	public Frame getFrame() {
		return frame;
	}
}
