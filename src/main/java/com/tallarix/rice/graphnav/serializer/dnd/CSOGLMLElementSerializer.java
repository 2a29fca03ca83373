/*
 * Turns ConnectionSettings dropped onto an OGLML editor into XML elements, and contributes the
 * radio buttons and checkbox that choose which element is produced. addAttributesToEditor creates
 * the shared option widgets on first use, and serializeDroppedObject reads their selection. A
 * status dot yields a statuscombo element. Otherwise a serializer registered for the object is
 * used if there is one, or else an editor element is built. One instance is shared through
 * getInstance, and getDefault hands out that same instance as the serializer registry.
 */
package com.tallarix.rice.graphnav.serializer.dnd;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.graphnav.serializer.dnd.DropSerializerRegistry;
import com.tallarix.common.graphnav.serializer.dnd.IDropObjectSerializer;
import com.tallarix.common.graphnav.serializer.dnd.event.ISelectionDropEvent;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.graphnav.ui.editor.ExistingElementOGLMLEditor;
import com.tallarix.common.graphnav.ui.editor.IEditorExtender;
import com.tallarix.common.graphnav.ui.editor.IOGLMLEditor;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.rice.dashboardsuite.editor.IEmbeddedEditorProvider;
import com.tallarix.rice.graphnav.extendedtags.EmbeddedEditorStyleFactory;

import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CSOGLMLElementSerializer extends DropSerializerRegistry implements IDropObjectSerializer, IEditorExtender {
	
	/**
	 * Lock that guards lazy creation of the shared instance.
	 */
	private static Object sync = new Object();
	private static CSOGLMLElementSerializer single = null;
	
	/**
	 * These widgets are created together on the first addAttributesToEditor call. Because the
	 * instance is shared, they keep their selection across later drops.
	 */
	private ButtonGroup options;
	private JRadioButton summaryOption;
	private JRadioButton statusOption;
	private JRadioButton embeddedEditorOption;
	private JCheckBox showName;
	
	public static CSOGLMLElementSerializer getInstance() {
		synchronized(sync) {
			if (single==null) {
				single = new CSOGLMLElementSerializer();
			}
		}
		return single;
	}
	
	@Override
	public Element serializeDroppedObject(IOGLMLEditor editor,
			ISelectionAcceptor target, ISelectionDropEvent event,
			Object droppedObject) {
		// Only ConnectionSettings dropped onto a non-null target are handled; anything else yields
		// null.
		if ( target!=null && droppedObject instanceof ConnectionSettings ) {
			Document document = target.getDocument();
			if ( document==null )
				return null;
			// Only a selected status dot leaves this branch. Until the widgets exist, every drop
			// takes the editor path.
			if ( statusOption==null || statusOption.isSelected()==false ) {
				Element myEditor;
				// A serializer found for the object in this registry takes over the whole editor
				// path.
				IDropObjectSerializer obj = getSerializer(droppedObject);
				if ( obj!=null )
					return obj.serializeDroppedObject(editor, target, event, droppedObject);
				String objectID = ( (ConnectionSettings)droppedObject ).getSetting("node-id");
				if ( objectID==null )
					return null;
				myEditor = document.createElement("editor");
				myEditor.setAttribute("objectid", objectID);
				// With Device Summary selected, or before any widgets exist, the result is editor
				// with objectid, template=summary and widgetroot=true. With Embedded Editor
				// selected, the template attribute is left out.
				if ( embeddedEditorOption==null || embeddedEditorOption.isSelected()==false )
					myEditor.setAttribute("template", "summary");
				myEditor.setAttribute("widgetroot", "true");
				return myEditor;
			} else {
				Element statusCombo;
				String objectID = ( (ConnectionSettings)droppedObject ).getSetting("node-id");
				if ( objectID==null )
					return null;
				statusCombo = document.createElement("statuscombo");
				statusCombo.setAttribute("grid", "false");
				Element child = document.createElement("treeElement");
				child.setAttribute("objectid", objectID);
				// The node name always labels the tree element, but it labels the combo itself
				// only when Show Label is checked.
				if ( ((ConnectionSettings)droppedObject).hasSetting("node-name") ) {
					child.setAttribute("name", ( (ConnectionSettings)droppedObject ).getSetting("node-name"));
					if ( showName.isSelected() )
						statusCombo.setAttribute("name", ( (ConnectionSettings)droppedObject ).getSetting("node-name"));
				}
				statusCombo.appendChild(child);
				return statusCombo;
			}
		}
		return null;
	}

	public Class<?> getTargetClass() {
		return ConnectionSettings.class;
	}

	public boolean canSerialize(Object obj) {
		return obj instanceof ConnectionSettings;
	}

	@Override
	public boolean addAttributesToEditor(IOGLMLEditor editor,
			ISelectionAcceptor target, ISelectionDropEvent event) {
		// The widgets are built once, with Device Summary as the starting choice.
		if ( options==null ) {
			showName = new JCheckBox("Show Label");
			options = new ButtonGroup();
			summaryOption = new JRadioButton("Device Summary");
			embeddedEditorOption = new JRadioButton("Embedded Editor");
			statusOption = new JRadioButton("Status Dot");
			options.add(summaryOption);
			options.add(embeddedEditorOption);
			options.add(statusOption);
			summaryOption.setSelected(true);
		}
		JPanel panel = editor.getComponentForCategory("Tag Attributes", "Tag Attributes");
		ExistingElementOGLMLEditor.addText(panel, "Import Settings",true);
		// All three choices are offered unless the drag carries ConnectionSettings whose node has
		// no embedded editor provider. In that case only the status dot is shown, and it is forced
		// selected. A missing node-id or a failed provider lookup also counts as having no
		// provider, and a null event offers all three choices.
		boolean addAll = true;
		if ( event!=null ) {
			Object drop = event.getEventProp("DraggedObject");
			if ( drop instanceof ConnectionSettings ) {
				addAll = false;
				Object primaryID = ( (ConnectionSettings)drop ).getSetting("node-id");
				if ( primaryID!=null ) {
					IEmbeddedEditorProvider editorProvider = null;
					try {
						editorProvider = EmbeddedEditorStyleFactory.getEditorProvider(primaryID.toString(), false, target.getContext());
					} catch ( OGLMLException e ) {
						
					}
					if ( editorProvider!=null )
						addAll = true;
				}
			}
		}
		if ( addAll==true ) {
			Enumeration<AbstractButton> theEnum = options.getElements();
			while ( theEnum.hasMoreElements() ) {
				ExistingElementOGLMLEditor.addParameter(panel, "", theEnum.nextElement(), true, false);
			}
		} else {
			statusOption.setSelected(true);
			ExistingElementOGLMLEditor.addParameter(panel, "", statusOption, true, false);
		}		
		ExistingElementOGLMLEditor.addParameter(panel, "", showName, true, false);
		return true;
	}

	/**
	 * return the default registry to use for serializers
	 */
	public static DropSerializerRegistry getDefault() {
		// Returns the same lazily created shared instance that getInstance gives.
		return getInstance();
	}
	

}
