package com.tallarix.rice.graphnav.extendedtageditors;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.graphnav.ui.IInsertHandler;
import com.tallarix.common.graphnav.ui.editor.StandardInsertHandlerRegistry;
import com.tallarix.common.graphnav.ui.editor.tags.DefaultTagEditorRegistry;
import com.tallarix.common.graphnav.ui.editor.tags.ITagEditorProvider;
import com.tallarix.common.oglml.widgets.ComboTree;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.graphnav.EditModeSupport;
import com.tallarix.rice.graphnav.treeobj.GridTreeObject;

import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JRadioButton;
import javax.swing.tree.TreePath;

/**
 * In the running program the ext/exit editors get the tree roots from the host's ITreeRootService,
 * an OSGi service this plain JVM lacks: here the registered editors get the trees "Panels" (grid
 * objects panel-a and panel-b) and "More panels" (panel-c) in its place.
 */
final class TreeRoots {
	static final TreeParent PANELS = new TreeParent("Panels"), MORE = new TreeParent("More panels");
	static GridTreeObject panelA, panelB, panelC;

	static synchronized void install() throws Exception {
		EditModeSupport.register();
		if (panelA != null)
			return;
		panelA = grid("panel-a", PANELS);
		panelB = grid("panel-b", PANELS);
		panelC = grid("panel-c", MORE);
		for (IInsertHandler h : StandardInsertHandlerRegistry.getDefault().getInsertHandlers())
			if (h instanceof ExtendedTagInsertHandler)
				for (String name : new String[] { "extLinkExt", "exitLinkExt" }) {
					Field f = ExtendedTagInsertHandler.class.getDeclaredField(name);
					f.setAccessible(true);
					if (f.get(h) != null)
						f.set(h, withRoots(f.get(h)));
				}
		for (ITagEditorProvider p : DefaultTagEditorRegistry.getDefault().getEditorProviders())
			if (p.getClass() == ExternalLinkTagEditor.class || p.getClass() == ExitTagEditor.class) {
				DefaultTagEditorRegistry.getDefault().unregisterEditorProvider(p);
				DefaultTagEditorRegistry.getDefault().registerEditorProvider(withRoots(p));
			}
	}

	private static GridTreeObject grid(String id, TreeParent root) {
		ConnectionSettings cs = new ConnectionSettings();
		cs.setPersistentSetting("file", new File(System.getProperty("java.io.tmpdir"), id + ".grid").getPath());
		cs.setPersistentSetting("node-id", id);
		GridTreeObject g = new GridTreeObject(cs);
		root.addChild(g);
		return g;
	}

	private static ITagEditorProvider withRoots(Object editor) {
		TreeObject[] roots = { PANELS, MORE };
		if (editor instanceof ExitTagEditor)
			return new ExitTagEditor() {
				@Override
				public TreeObject[] getTreeRoots() {
					return roots;
				}
			};
		return new ExternalLinkTagEditor() {
			@Override
			public TreeObject[] getTreeRoots() {
				return roots;
			}
		};
	}

	/** The tree of the dialog's option for root. */
	static ComboTree combo(Container dialog, TreeParent root) {
		return (ComboTree) EditModeSupport.find(dialog, JRadioButton.class, r -> root.getDisplayName().equals(r.getText())).getClientProperty("Combo");
	}

	/** Picks the object in its root's tree in the dialog, as a click in its popup does. */
	static void pick(Container dialog, TreeObject object) {
		combo(dialog, object.getParent()).getTree().setSelectionPath(new TreePath(new Object[] { object.getParent(), object }));
	}
}
