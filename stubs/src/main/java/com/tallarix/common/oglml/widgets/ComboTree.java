/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.widgets;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreePath;

/**
 * A combo box whose list is a tree: the control shows the selected node and pops the tree up
 * when clicked.
 */
public class ComboTree {

	/** Pops the tree up under the combo control when one of its triggers is clicked. */
	public class BalloonTip {
		public void addTrigger(JComponent trigger) {
			if (trigger instanceof AbstractButton)
				((AbstractButton) trigger).addActionListener(e -> showPopup());
			else
				trigger.addMouseListener(new MouseAdapter() {
					@Override
					public void mouseClicked(MouseEvent e) {
						showPopup();
					}
				});
		}
	}

	private final JTree tree;
	private final JLabel label = new JLabel(" ");
	private final JButton arrow = new JButton("\u25BE");
	private final JPanel control = new JPanel(new BorderLayout());
	private final JPopupMenu popup = new JPopupMenu();
	private final BalloonTip balloonTip = new BalloonTip();
	private boolean editable = true;

	public ComboTree(JTree tree) {
		this.tree = tree;
		control.setBorder(UIManager.getBorder("TextField.border"));
		control.add(label, BorderLayout.CENTER);
		control.add(arrow, BorderLayout.EAST);
		label.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));
		arrow.setMargin(new java.awt.Insets(0, 4, 0, 4));
		arrow.addActionListener(e -> showPopup());
		label.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				showPopup();
			}
		});
		popup.setLayout(new BorderLayout());
		popup.add(new JScrollPane(tree), BorderLayout.CENTER);
		tree.addTreeSelectionListener(e -> updateLabel());
		// A click on a node picks it and closes the popup.
		tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent e) {
				if (tree.getPathForLocation(e.getX(), e.getY()) != null)
					popup.setVisible(false);
			}
		});
	}

	public JTree getTree() {
		return tree;
	}

	/** The control to add to a panel. */
	public Component getComboControl() {
		return control;
	}

	public BalloonTip getBalloonTip() {
		return balloonTip;
	}

	/** The label in the control that shows the selected node. */
	public JLabel getLabel() {
		return label;
	}

	/** A combo that is not editable does not pop up its tree. */
	public void setEditable(boolean editable) {
		this.editable = editable;
		arrow.setEnabled(editable);
		label.setEnabled(editable);
		if (!editable)
			popup.setVisible(false);
	}

	private void showPopup() {
		if (!editable || !control.isShowing())
			return;
		popup.setPreferredSize(new Dimension(Math.max(control.getWidth(), 300), 250));
		popup.show(control, 0, control.getHeight());
		tree.requestFocusInWindow();
	}

	/** Shows the selected node as the tree's renderer draws it. */
	private void updateLabel() {
		TreePath path = tree.getSelectionPath();
		if (path == null) {
			label.setText(" ");
			label.setIcon(null);
			return;
		}
		Object node = path.getLastPathComponent();
		int row = tree.getRowForPath(path);
		Component rendered = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false,
				tree.getModel().isLeaf(node), row, false);
		if (rendered instanceof JLabel) {
			label.setText(((JLabel) rendered).getText());
			label.setIcon(((JLabel) rendered).getIcon());
		} else
			label.setText(tree.convertValueToText(node, false, false, tree.getModel().isLeaf(node), row, false));
	}
}
