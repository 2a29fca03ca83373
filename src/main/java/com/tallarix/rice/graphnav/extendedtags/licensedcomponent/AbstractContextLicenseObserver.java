package com.tallarix.rice.graphnav.extendedtags.licensedcomponent;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.licensing.AbstractLicenseObserver;

/**
 * The AbstractContextLicenseObserver is an abstract class which allows for
 * observing a license that is associated with a rendering context.
 */
public abstract class AbstractContextLicenseObserver extends AbstractLicenseObserver {

	/**
	 * The rendering context.
	 */
	private final IStyledElementContext<?> context;

	/**
	 * Constructor.
	 * 
	 * @param renderingContext - the rendering context associated with this License Observer.
	 */
	protected AbstractContextLicenseObserver(final IStyledElementContext<?> renderingContext) {
		// Set the rendering context.
		context = renderingContext;
		// Registering with the context lets it close this observer when the context is cleaned up;
		// a null context fails here with a NullPointerException.
		context.addElementToCleanUp(this);
	}

	/**
	 * Gets the rendering context associated with this License Observer.
	 * 
	 * @return the rendering context associated with this License Observer.
	 */
	protected IStyledElementContext<?> getContext() {
		// Never null once constructed, because the constructor dereferences it.
		return context;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.tallarix.licensing.AbstractLicenseObserver#close()
	 */
	@Override
	public void close() {
		// Super
		super.close();

		// Remove this observer from the context.
		if (context != null && !context.isClosed()) {
			// Skipped once the context is closed, since it is then already disposing its cleanup
			// list; close() may run from that cleanup itself.
			context.removeElementToCleanUp(this);
		}
	}
}
