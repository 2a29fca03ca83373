/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.serializer.dnd.event;

/** A drop onto a panel in edit mode. */
public interface ISelectionDropEvent {
	/** The dropped object. */
	String DRAGGED_OBJECT = "DraggedObject";

	/** A property of the drop, e.g. {@link #DRAGGED_OBJECT}; null when unknown. */
	Object getEventProp(String name);
}
