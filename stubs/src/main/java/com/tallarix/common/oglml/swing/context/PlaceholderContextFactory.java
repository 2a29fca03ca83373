/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.swing.context;

import java.awt.Component;

import org.w3c.dom.Element;

import com.tallarix.common.oglml.context.IStyledElementContext;

/** Makes the placeholder contexts for objects that are not there yet; the host sets the factory. */
public abstract class PlaceholderContextFactory {
	private static PlaceholderContextFactory factory;

	public static synchronized void setFactory(PlaceholderContextFactory newFactory) {
		factory = newFactory;
	}

	/** The factory set last; null if none was set. */
	public static synchronized PlaceholderContextFactory getFactory() {
		return factory;
	}

	public abstract PlaceholderContext createPlaceholder(IStyledElementContext<Component> parentContext,
			String primaryIdentifier, Element definingElement, PlaceholderContext.RestoreDataSourceAction dataSourceAction);
}
