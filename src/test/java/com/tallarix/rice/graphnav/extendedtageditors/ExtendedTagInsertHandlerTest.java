/*
 * Drives the edit-mode toolbar of a grid panel opened on an empty <abs/> root. insert presses a
 * named toolbar button without waiting for it, fills the dialog that button opens through a
 * caller-given callback, confirms with OK, and only then waits for the press to return before it
 * reads the root's last child as the new tag. builtFor maps that element back to the component the
 * panel built for it, so each step checks both the DOM attributes and the kind of widget.
 * TreeRoots.install runs first so the link and exit dialogs offer the test trees.
 */
package com.tallarix.rice.graphnav.extendedtageditors;

import static com.tallarix.rice.graphnav.EditModeSupport.*;
import static org.junit.Assert.*;

import com.tallarix.common.graphnav.ui.AbstractGlassToolbar;
import com.tallarix.common.graphnav.ui.GridPanel;

import java.awt.Component;
import java.awt.Container;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/** The edit-mode toolbar's browser, panel link and exit buttons insert their tags. */
public class ExtendedTagInsertHandlerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The index-th text field on the dialog's tab. */
	static JTextField field(JDialog d, String tab, int index) {
		// The predicate accepts any pane, so this is the first tabbed pane found; only the named
		// tab's component is searched below.
		JTabbedPane tabs = find(d, JTabbedPane.class, t -> true);
		// A one-element array lets the lambda keep a counter, and the predicate is true only on
		// its (index+1)-th call: index 0 matches on the first call, index 1 on the second.
		int[] n = { 0 };
		return find((Container) tabs.getComponentAt(tabs.indexOfTab(tab)), JTextField.class, f -> n[0]++ == index);
	}

	/** Presses the toolbar button, answers its dialog with OK; the element added to the panel. */
	private static Element insert(GridPanel panel, String button, Consumer<JDialog> answer) throws Exception {
		Container buttons = ((AbstractGlassToolbar) lastToolbar).getButtonPanel();
		// The click is not waited on here, because the dialog it opens is answered below; its
		// Future is joined only after OK.
		Future<?> pressed = onEdt(() -> button(buttons, button).doClick());
		JDialog d = dialog(button);
		// get() waits for the answer to run on the event thread, so the fields are set before OK
		// is clicked.
		onEdt(() -> answer.accept(d)).get();
		click(d, "OK");
		// Waits up to ten seconds for the button's handler to return, so the tag is in the
		// document before it is read.
		pressed.get(10, TimeUnit.SECONDS);
		// Reading the last child relies on each insert appending to the root.
		return (Element) panel.getDocument().getDocumentElement().getLastChild();
	}

	private static Component builtFor(GridPanel panel, Element e) {
		for (Component c : panel.getComponents())
			if (panel.getElementFor(c) == e)
				return c;
		// No mapped component gives null, which fails the instanceof checks.
		return null;
	}

	@Test
	public void toolbarButtonsInsertBrowserPanelLinkAndExit() throws Exception {
		TreeRoots.install();
		write(tmp.newFile("page.html"), "<html><body>Rundown</body></html>");
		// The panel starts clean, so the dirty flag seen after the first insert comes from that
		// insert.
		GridPanel panel = editPanel(write(tmp.newFile("Studio.grid"), "<abs/>"));
		assertFalse(panel.isDirty());

		Element browser = insert(panel, "Browser", d -> field(d, "Tag Attributes", 0).setText("page.html"));
		assertEquals("browser", browser.getTagName());
		assertEquals("page.html", browser.getAttribute("url"));
		assertTrue("rebuilt: the webget view", builtFor(panel, browser) instanceof JScrollPane);
		assertTrue(panel.isDirty());

		Element ext = insert(panel, "Editor Link", d -> TreeRoots.pick(d, TreeRoots.panelA));
		assertEquals("ext", ext.getTagName());
		assertEquals("panel-a", ext.getAttribute("objectid"));
		assertTrue(builtFor(panel, ext) instanceof AbstractButton);

		Element exit = insert(panel, "Exit Button", d -> {
			field(d, "Tag Attributes", 0).setText("Leave the studio?");
			find(d, JComboBox.class, c -> true).setSelectedItem("Panel");
			TreeRoots.pick(d, TreeRoots.panelB);
		});
		assertEquals("exit", exit.getTagName());
		assertEquals("Leave the studio?", exit.getAttribute("prompt"));
		assertEquals("panel", exit.getAttribute("level"));
		assertEquals("panel-b", exit.getAttribute("openobjectid"));
		assertTrue(builtFor(panel, exit) instanceof AbstractButton);
		// Three inserts into an empty root give exactly three children: none replaced another.
		assertEquals(3, panel.getDocument().getDocumentElement().getChildNodes().getLength());
	}
}
