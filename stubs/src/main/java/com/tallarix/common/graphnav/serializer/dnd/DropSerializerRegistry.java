/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.serializer.dnd;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;

/**
 * Serializers for dropped objects. A registry is itself a serializer that hands each object to
 * the first of its serializers that can serialize it, so registries can be registered in registries.
 */
public class DropSerializerRegistry implements IDropObjectSerializer {
	private static final DropSerializerRegistry defaultRegistry = new DropSerializerRegistry();

	private final List<IDropObjectSerializer> serializers = new ArrayList<IDropObjectSerializer>();

	/** The registry the edit-mode glass asks for dropped objects. */
	public static DropSerializerRegistry getDefault() {
		return defaultRegistry;
	}

	public synchronized void registerSerializer(IDropObjectSerializer serializer) {
		if (serializer != null && serializer != this && !serializers.contains(serializer))
			serializers.add(serializer);
	}

	public synchronized void unregisterSerializer(IDropObjectSerializer serializer) {
		serializers.remove(serializer);
	}

	/** The first registered serializer that can serialize the object, or null. */
	public synchronized IDropObjectSerializer getSerializer(Object obj) {
		for (IDropObjectSerializer serializer : serializers)
			if (serializer.canSerialize(obj))
				return serializer;
		return null;
	}

	public Element serializeDroppedObject(IOGLMLEditor editor, ISelectionAcceptor target, ISelectionDropEvent event, Object droppedObject) {
		IDropObjectSerializer serializer = getSerializer(droppedObject);
		return (serializer == null) ? null : serializer.serializeDroppedObject(editor, target, event, droppedObject);
	}

	public Class<?> getTargetClass() {
		return Object.class;
	}

	public boolean canSerialize(Object obj) {
		return getSerializer(obj) != null;
	}
}
