/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml;

import com.tallarix.common.oglml.context.IStyledElementContext;

/** Why an element is built again: the context that asked for it. */
public class RebuildEvent {
	private final IStyledElementContext<?> source;

	public RebuildEvent(IStyledElementContext<?> source) {
		this.source = source;
	}

	public IStyledElementContext<?> getSource() {
		return source;
	}
}
