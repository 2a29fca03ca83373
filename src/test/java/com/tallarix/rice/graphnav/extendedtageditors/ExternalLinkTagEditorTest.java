/*
 * Edits ext and exit tags already in a grid document through their edit dialogs, and checks which
 * attributes OK writes back and which it removes. edit returns a Future that is joined after OK or
 * Cancel, so the document is only read once the dialog's handler has returned. child reads tags
 * under the root in document order, and the dialogs' trees come from TreeRoots, installed before
 * each test. The second test also covers the insert dialog refusing a new link that names no
 * destination.
 */
package com.tallarix.rice.graphnav.extendedtageditors;

import static com.tallarix.rice.graphnav.EditModeSupport.*;
import static com.tallarix.rice.graphnav.extendedtageditors.ExtendedTagInsertHandlerTest.field;
import static org.junit.Assert.*;

import com.tallarix.common.graphnav.ui.AbstractGlassToolbar;
import com.tallarix.common.graphnav.ui.GridPanel;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/** Editing an existing ext / exit tag in edit mode (a double click on it). */
public class ExternalLinkTagEditorTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Set by each test before child is called.
	 */
	private GridPanel panel;

	@Before
	public void setUp() throws Exception {
		TreeRoots.install();
	}

	private Element child(int i) {
		// getElementsByTagName("*") lists descendants in document order, so index 0 is the first
		// tag; item gives null past the end, which the no-insert check uses.
		return (Element) panel.getDocument().getDocumentElement().getElementsByTagName("*").item(i);
	}

	@Test
	public void editorsShowTheTagsAttributesAndWriteChangesBack() throws Exception {
		panel = editPanel(write(tmp.newFile("Studio.grid"), "<abs><ext id=\"go\" name=\"Go\" objectid=\"panel-a\" "
				+ "buttontype=\"label\"/><exit name=\"Quit\" level=\"window\" prompt=\"Sure?\"/></abs>"));

		Future<?> editing = edit(panel, child(0));
		JDialog d = dialog("Edit <ext>");
		assertTrue(button(d, "Label").isSelected());
		// objectid="panel-a" shows as the selection in the Panels tree when the dialog opens.
		assertEquals(TreeRoots.panelA, TreeRoots.combo(d, TreeRoots.PANELS).getTree().getSelectionPath().getLastPathComponent());
		// a pick in the other tree takes over, and clears the first tree
		onEdt(() -> {
			// Both steps run as one event-thread task, and get() waits for it so the checks below
			// see the result.
			TreeRoots.pick(d, TreeRoots.panelC);
			button(d, "Button").setSelected(true);
		}).get();
		assertTrue(button(d, "More panels").isSelected());
		assertNull(TreeRoots.combo(d, TreeRoots.PANELS).getTree().getSelectionPath());
		assertNotNull(TreeRoots.combo(d, TreeRoots.MORE).getTree().getSelectionPath());
		onEdt(() -> TreeRoots.pick(d, TreeRoots.panelB)).get();
		click(d, "OK");
		editing.get(10, TimeUnit.SECONDS);
		// The last pick, panel-b, is written; switching to Button removes buttontype instead of
		// writing a value, while id and name stay as they were.
		assertEquals("panel-b", child(0).getAttribute("objectid"));
		assertFalse(child(0).hasAttribute("buttontype"));
		assertEquals("go", child(0).getAttribute("id"));
		assertEquals("Go", child(0).getAttribute("name"));
		assertTrue(panel.isDirty());

		// The exit dialog maps level="window" to the Window item and shows prompt in the first Tag
		// Attributes field.
		editing = edit(panel, child(1));
		JDialog e = dialog("Edit <exit>");
		JComboBox<?> level = find(e, JComboBox.class, c -> true);
		assertEquals("Window", level.getSelectedItem());
		assertEquals("Sure?", field(e, "Tag Attributes", 0).getText());
		onEdt(() -> {
			level.setSelectedItem("Panel");
			TreeRoots.pick(e, TreeRoots.panelA);
			field(e, "Tag Attributes", 0).setText("Leave?");
		}).get();
		click(e, "OK");
		editing.get(10, TimeUnit.SECONDS);
		// Level items are written in lower case, Panel as panel, and the tree pick is stored as
		// openobjectid.
		assertEquals("panel", child(1).getAttribute("level"));
		assertEquals("panel-a", child(1).getAttribute("openobjectid"));
		assertEquals("Leave?", child(1).getAttribute("prompt"));
	}

	@Test
	public void newLinkNeedsADestinationAndExitDropsJumpAndEmptyPrompt() throws Exception {
		panel = editPanel(write(tmp.newFile("Studio.grid"), "<abs><exit level=\"panel\" openobjectid=\"panel-a\" prompt=\"Sure?\"/></abs>"));

		// Started without waiting, because OK is refused below and the dialog stays open until
		// Cancel.
		Future<?> inserting = onEdt(() -> button(((AbstractGlassToolbar) lastToolbar).getButtonPanel(), "Editor Link").doClick());
		JDialog d = dialog("Editor Link");
		// OK with no tree pick raises a warning titled Attributes and leaves the insert dialog
		// open.
		click(d, "OK");
		JDialog warning = dialog("Attributes");
		assertEquals("Please select a destination DashBoard Panel.", find(warning, JOptionPane.class, o -> true).getMessage());
		click(warning, "OK");
		click(d, "Cancel");
		inserting.get(10, TimeUnit.SECONDS);
		// The root holds one tag, so index 1 is past the end and item gives null.
		assertNull("nothing inserted", child(1));
		assertFalse(panel.isDirty());

		Future<?> editing = edit(panel, child(0));
		JDialog e = dialog("Edit <exit>");
		onEdt(() -> {
			find(e, JComboBox.class, c -> true).setSelectedItem("Application");
			field(e, "Tag Attributes", 0).setText("");
		}).get();
		click(e, "OK");
		editing.get(10, TimeUnit.SECONDS);
		// Application level drops openobjectid, and an empty prompt removes the attribute rather
		// than writing an empty one.
		assertEquals("application", child(0).getAttribute("level"));
		assertFalse(child(0).hasAttribute("openobjectid"));
		assertFalse(child(0).hasAttribute("prompt"));

		// only the type changed back to Panel: that change is written
		editing = edit(panel, child(0));
		JDialog typed = dialog("Edit <exit>");
		onEdt(() -> find(typed, JComboBox.class, c -> true).setSelectedItem("Panel")).get();
		click(typed, "OK");
		editing.get(10, TimeUnit.SECONDS);
		assertEquals("panel", child(0).getAttribute("level"));

		// a tree chosen but no panel in it: no jump is written
		editing = edit(panel, child(0));
		JDialog unpicked = dialog("Edit <exit>");
		// Selects the Panels option without picking any node in its tree.
		onEdt(() -> button(unpicked, "Panels").setSelected(true)).get();
		click(unpicked, "OK");
		editing.get(10, TimeUnit.SECONDS);
		assertFalse(child(0).hasAttribute("openobjectid"));
	}
}
