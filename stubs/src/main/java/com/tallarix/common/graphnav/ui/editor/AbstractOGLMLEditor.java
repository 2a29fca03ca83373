/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.w3c.dom.Element;

import com.tallarix.common.graphnav.ui.editor.attributes.IAttributeEditor;
import com.tallarix.common.oglml.OGLMLException;

/**
 * The attribute editor dialog: one tab per category panel, OK and Cancel. OK is refused while a
 * fixer reports a state message; otherwise every fixer writes into the element in turn and the
 * result goes into the document ({@link #applyReplacement(Element)}).
 */
public abstract class AbstractOGLMLEditor implements IOGLMLEditor {
	private static final String ROW_PROPERTY = "AbstractOGLMLEditor.row";

	private final List<IValidatingReplacementFixer> fixers = new ArrayList<IValidatingReplacementFixer>();
	private final Map<String, JPanel> categories = new LinkedHashMap<String, JPanel>();
	private final JTabbedPane tabs = new JTabbedPane();
	private boolean applied = false;

	@Override
	public boolean isFixerRegistered(String fixerID) {
		for (IValidatingReplacementFixer fixer : fixers)
			if (fixer.getFixerID() != null && fixer.getFixerID().equals(fixerID))
				return true;
		return false;
	}

	@Override
	public Element getExistingElement() {
		return null;
	}

	@Override
	public JPanel getComponentForCategory(String category, String title) {
		JPanel panel = categories.get(category);
		if (panel == null) {
			panel = new JPanel(new GridBagLayout());
			panel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
			JPanel top = new JPanel(new BorderLayout());
			top.add(panel, BorderLayout.NORTH);
			tabs.addTab(title, new JScrollPane(top));
			categories.put(category, panel);
		}
		return panel;
	}

	@Override
	public void addReplacementFixer(IValidatingReplacementFixer fixer) {
		if (fixer != null)
			fixers.add(fixer);
	}

	/** The element the fixers write into when OK is pressed (null: nothing can be made). */
	protected abstract Element createReplacement() throws OGLMLException;

	/** Puts the finished element into the document. */
	protected abstract void applyReplacement(Element replacement) throws OGLMLException;

	/**
	 * Shows the editor as a modal dialog over {@code parent} (at once applies, without a dialog,
	 * when no category panel was asked for).
	 * @return true when OK put an element into the document
	 */
	public boolean open(Component parent, String title) {
		if (categories.isEmpty()) {
			apply(parent);
			return applied;
		}
		final JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(parent), title, Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> {
			if (apply(dialog))
				dialog.dispose();
		});
		cancel.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(tabs, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(ok);
		// The dialog of an editor embedded in an SWT shell could fall behind that shell.
		dialog.setAlwaysOnTop(true);
		dialog.pack();
		dialog.setSize(Math.max(dialog.getWidth(), 450), Math.max(dialog.getHeight(), 300));
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
		return applied;
	}

	/** The OK action; false keeps the dialog open. */
	protected boolean apply(Component messageParent) {
		for (IValidatingReplacementFixer fixer : fixers) {
			String message = fixer.getStateMessage();
			if (message != null) {
				JOptionPane.showMessageDialog(messageParent, message, "Attributes", JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		// An existing element none of whose fixers saw a change is left alone.
		if (getExistingElement() != null && !isDirty())
			return true;
		try {
			Element element = createReplacement();
			for (IValidatingReplacementFixer fixer : fixers) {
				if (element == null)
					break;
				element = fixer.fixReplacement(this, element);
			}
			if (element == null) {
				JOptionPane.showMessageDialog(messageParent, "No element can be made from these settings.", "Attributes", JOptionPane.WARNING_MESSAGE);
				return false;
			}
			applyReplacement(element);
		} catch (OGLMLException e) {
			JOptionPane.showMessageDialog(messageParent, e.getMessage(), "Attributes", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		for (IValidatingReplacementFixer fixer : fixers)
			fixer.markClean();
		applied = true;
		return true;
	}

	private boolean isDirty() {
		for (IValidatingReplacementFixer fixer : fixers)
			if (fixer.isDirty())
				return true;
		return false;
	}

	/** Adds a full-width line of text (a heading when bold) to a category panel. */
	public static void addText(JPanel panel, String text, boolean bold) {
		JLabel label = new JLabel(text);
		if (bold)
			label.setFont(label.getFont().deriveFont(Font.BOLD));
		int row = nextRow(panel);
		panel.add(label, new GridBagConstraints(0, row, 2, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
				new Insets(row == 0 ? 2 : 10, 2, 2, 2), 0, 0));
	}

	/** Adds an attribute editor's field, labelled with the attribute's display name. */
	public static void addParameter(JPanel panel, IAttributeEditor editor) {
		addParameter(panel, editor.getDescriptor().getDisplayName(), editor.getComponent(), true, false);
	}

	public static void addParameter(JPanel panel, String label, JComponent component, boolean fillWidth, boolean fillHeight) {
		addParameter(panel, label, component, fillWidth, fillHeight, new Insets(2, 2, 2, 2));
	}

	/** Adds a row: the label (if not empty) in the first column, the component in the second. */
	public static void addParameter(JPanel panel, String label, JComponent component, boolean fillWidth, boolean fillHeight, Insets insets) {
		int row = nextRow(panel);
		if (label != null && !label.isEmpty())
			panel.add(new JLabel(label), new GridBagConstraints(0, row, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(insets.top, insets.left, insets.bottom, insets.right + 8), 0, 0));
		int fill = GridBagConstraints.NONE;
		if (fillWidth && fillHeight)
			fill = GridBagConstraints.BOTH;
		else if (fillWidth)
			fill = GridBagConstraints.HORIZONTAL;
		else if (fillHeight)
			fill = GridBagConstraints.VERTICAL;
		panel.add(component, new GridBagConstraints(1, row, 1, 1, 1, fillHeight ? 1 : 0, GridBagConstraints.WEST, fill, insets, 0, 0));
	}

	private static int nextRow(JPanel panel) {
		if (!(panel.getLayout() instanceof GridBagLayout))
			panel.setLayout(new GridBagLayout());
		Object row = panel.getClientProperty(ROW_PROPERTY);
		int next = (row instanceof Integer) ? (Integer) row : 0;
		panel.putClientProperty(ROW_PROPERTY, next + 1);
		return next;
	}
}
