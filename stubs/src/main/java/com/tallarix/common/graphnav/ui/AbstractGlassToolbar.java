/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import com.tallarix.common.graphnav.ui.editor.StandardInsertHandlerRegistry;

/**
 * The toolbar of a {@link GridGlass}: one button per registered insert handler that can insert
 * into the current target, grouped by category. Subclasses decide where the button panel is shown.
 */
public abstract class AbstractGlassToolbar implements IGlassToolbar {
	private GridGlass glass;
	private ISelectionAcceptor target;
	private JPanel buttonPanel;

	@Override
	public void init(GridGlass glass) {
		this.glass = glass;
	}

	public GridGlass getGlass() {
		return glass;
	}

	/** The panel of insert buttons; it is rebuilt on every {@link #setActiveTarget(ISelectionAcceptor)}. */
	public JComponent getButtonPanel() {
		if (buttonPanel == null) {
			buttonPanel = new JPanel(new GridBagLayout());
			fillButtonPanel();
		}
		return buttonPanel;
	}

	@Override
	public void setActiveTarget(ISelectionAcceptor target) {
		this.target = target;
		fillButtonPanel();
	}

	@Override
	public void close() {
		hideDialog();
	}

	public abstract void showDialog();

	public abstract void hideDialog();

	public abstract boolean hasFocus();

	private void fillButtonPanel() {
		if (buttonPanel == null)
			return;
		buttonPanel.removeAll();
		final ISelectionAcceptor insertTarget = target;
		// Ungrouped handlers (null category) come first, then each category in order of first use.
		Map<ToolbarCategories.Category, List<IInsertHandler>> groups = new LinkedHashMap<ToolbarCategories.Category, List<IInsertHandler>>();
		groups.put(null, new ArrayList<IInsertHandler>());
		if (insertTarget != null)
			for (IInsertHandler handler : StandardInsertHandlerRegistry.getDefault().getInsertHandlers())
				if (handler.canInsert(insertTarget))
					groups.computeIfAbsent(handler.getCategory(), c -> new ArrayList<IInsertHandler>()).add(handler);
		int row = 0;
		for (Map.Entry<ToolbarCategories.Category, List<IInsertHandler>> group : groups.entrySet()) {
			if (group.getValue().isEmpty())
				continue;
			ToolbarCategories.Category category = group.getKey();
			if (category != null) {
				if (row > 0)
					buttonPanel.add(new JSeparator(), constraints(row++, new Insets(4, 0, 2, 0)));
				buttonPanel.add(new JLabel(category.getName(), category.getIcon(), SwingConstants.LEFT), constraints(row++, new Insets(2, 4, 2, 4)));
			}
			for (final IInsertHandler handler : group.getValue()) {
				JButton button = new JButton(handler.getName(), handler.getIcon());
				button.setToolTipText(handler.getTypeDescription());
				button.setHorizontalAlignment(SwingConstants.LEFT);
				button.addActionListener(e -> {
					if (glass != null && !glass.isClosed())
						glass.insert(handler, insertTarget);
				});
				buttonPanel.add(button, constraints(row++, new Insets(1, 2, 1, 2)));
			}
		}
		if (row == 0)
			buttonPanel.add(new JLabel("Nothing to insert here"), constraints(row++, new Insets(4, 4, 4, 4)));
		buttonPanel.revalidate();
		buttonPanel.repaint();
	}

	private static GridBagConstraints constraints(int row, Insets insets) {
		return new GridBagConstraints(0, row, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0);
	}
}
