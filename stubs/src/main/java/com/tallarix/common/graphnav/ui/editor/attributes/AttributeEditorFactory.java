/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui.editor.attributes;

import java.awt.BorderLayout;
import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import com.tallarix.common.oglml.IAttributeDescriptor;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.util.ContextUtils;

/** Makes the field for an attribute: a text field, plus a file chooser button for CLASS_URI. */
public class AttributeEditorFactory {
	private static final AttributeEditorFactory defaultFactory = new AttributeEditorFactory();

	public static AttributeEditorFactory getDefault() {
		return defaultFactory;
	}

	/**
	 * @param owner the panel the field will go into (parent of the file chooser)
	 * @param values attribute values by name: the field starts with its attribute's value and
	 *            writes every change back (an empty field removes the entry)
	 * @param context the panel's context, which relative paths are resolved against
	 */
	public IAttributeEditor getEditorFor(JPanel owner, IAttributeDescriptor descriptor, Map<String, String> values,
			IStyledElementContext<Component> context) {
		return new TextAttributeEditor(owner, descriptor, values, context);
	}

	private static class TextAttributeEditor implements IAttributeEditor {
		private final IAttributeDescriptor descriptor;
		private final Map<String, String> values;
		private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
		private final JTextField field = new JTextField(24);
		private final JComponent component;
		private String lastValue;

		TextAttributeEditor(final JPanel owner, IAttributeDescriptor descriptor, Map<String, String> values,
				final IStyledElementContext<Component> context) {
			this.descriptor = descriptor;
			this.values = values;
			String value = (values != null) ? values.get(descriptor.getName()) : null;
			if (value == null)
				value = descriptor.getDefaultValue();
			field.setText(value == null ? "" : value);
			lastValue = field.getText();
			field.setToolTipText(descriptor.getDescription());
			field.getDocument().addDocumentListener(new DocumentListener() {
				public void insertUpdate(DocumentEvent e) {
					valueChanged();
				}

				public void removeUpdate(DocumentEvent e) {
					valueChanged();
				}

				public void changedUpdate(DocumentEvent e) {
					valueChanged();
				}
			});
			String attributeClass = descriptor.getAttributeClass();
			if (attributeClass != null && attributeClass.startsWith(IAttributeDescriptor.CLASS_URI)) {
				// "uri:ext" limits the chooser to files with that extension; "uri" or "uri:*" allows any.
				String ext = attributeClass.length() > IAttributeDescriptor.CLASS_URI.length() + 1
						? attributeClass.substring(IAttributeDescriptor.CLASS_URI.length() + 1) : "*";
				JButton browse = new JButton("...");
				browse.addActionListener(e -> {
					JFileChooser chooser = new JFileChooser();
					if (!"*".equals(ext))
						chooser.setFileFilter(new FileNameExtensionFilter("*." + ext, ext));
					if (!getValue().isEmpty()) {
						File current = ContextUtils.getAsFile(context, getValue());
						if (current != null)
							chooser.setSelectedFile(current);
					}
					if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION)
						setValue(chooser.getSelectedFile().getAbsolutePath());
				});
				JPanel panel = new JPanel(new BorderLayout(4, 0));
				panel.add(field, BorderLayout.CENTER);
				panel.add(browse, BorderLayout.EAST);
				component = panel;
			} else
				component = field;
		}

		private void valueChanged() {
			String value = field.getText();
			if (values != null) {
				if (value.isEmpty())
					values.remove(descriptor.getName());
				else
					values.put(descriptor.getName(), value);
			}
			String old = lastValue;
			lastValue = value;
			changes.firePropertyChange("value", old, value);
		}

		public IAttributeDescriptor getDescriptor() {
			return descriptor;
		}

		public void clear() {
			field.setText("");
		}

		public void setValue(String value) {
			field.setText(value == null ? "" : value);
		}

		public String getValue() {
			return field.getText();
		}

		public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
			changes.addPropertyChangeListener(propertyName, listener);
		}

		public JComponent getComponent() {
			return component;
		}
	}
}
