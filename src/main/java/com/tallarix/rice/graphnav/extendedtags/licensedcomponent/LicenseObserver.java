package com.tallarix.rice.graphnav.extendedtags.licensedcomponent;

import com.tallarix.common.oglml.RebuildEvent;
import com.tallarix.common.oglml.context.IStyledElementContext;

import java.awt.Component;

/**
 * Observes a license and notifies the given component if it needs to be rebuilt.
 *
 */
public class LicenseObserver extends AbstractContextLicenseObserver {

	/**
	 * The component that will be rebuilt if the associated license changes.
	 */
	private final Component component;

	/**
	 * Constructor.
	 *
	 * @param context
	 *            The context associated with this License Observer.
	 * @param component
	 *            The component to be rebuilt.
	 */
	public LicenseObserver(final IStyledElementContext<?> context, final Component component) {
		// super
		super(context);

		// Set the component to rebuild if the license check out state changes.
		this.component = component;
	}

	/**
	 * Rebuilds the component when the validation state of the license changes.
	 */
	protected void validationStateChanged() {
		// Get the context.
		final IStyledElementContext<?> context = getContext();
		// A closed context must not rebuild; license changes can arrive after the panel's context
		// has been disposed.
		boolean rebuildAllowed = context != null && !context.isClosed();

		// If the context is still allowed to rebuild itself and the component exists then
		if (rebuildAllowed && component != null) {
			// Rebuild the component.
			context.rebuild(component, new RebuildEvent(context));
		}
	}
}
