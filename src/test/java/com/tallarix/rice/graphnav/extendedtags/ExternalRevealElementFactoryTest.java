/*
 * Checks how an ext tag opens its targets: objectid holds entries separated by semicolons, and
 * each entry is opened as a file when it names an existing file relative to the panel's folder,
 * otherwise as an object id. The host log records each open in order. A label-style ext opens on a
 * mouse press, except when the press starts an edit-mode drag.
 */
package com.tallarix.rice.graphnav.extendedtags;

import static com.tallarix.rice.graphnav.extendedtags.TagPanels.onEdt;
import static com.tallarix.rice.graphnav.extendedtags.TagPanels.open;
import static org.junit.Assert.assertEquals;

import com.tallarix.common.graphnav.ui.GridPanel;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The ext tag opens each id of objectid, a file by its path, else the object by id. */
public class ExternalRevealElementFactoryTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	@ClassRule
	public static final TagPanels.WindowManagerLog host = new TagPanels.WindowManagerLog();

	@Test
	public void buttonOpensFilesRelativeToThePanelAndOtherIdsAsObjects() throws Exception {
		// The file must exist for its entry to count as a path; in "sub/other.grid;;other-object"
		// the empty entry between the semicolons opens nothing, so two entries are logged.
		File other = new File(dir.newFolder("sub"), "other.grid");
		other.createNewFile();
		GridPanel panel = open(dir.getRoot(), "ext.grid", "<ext name='Open' objectid='sub/other.grid;;other-object'/>");
		JButton button = onEdt(() -> (JButton) panel.getComponent(0));
		assertEquals("Open", button.getText());
		onEdt(() -> {
			button.doClick();
			return null;
		});
		assertEquals(Arrays.asList("file " + other.getPath(), "id other-object"), host.take());
	}

	@Test
	public void labelOpensOnPressUnlessAnEditModeDrag() throws Exception {
		// objectid is given as a child element here instead of an attribute.
		GridPanel panel = open(dir.getRoot(), "label.grid",
				"<ext buttontype='label' name='Go'><objectid>missing.grid</objectid></ext>");
		JLabel label = onEdt(() -> (JLabel) panel.getComponent(0));
		assertEquals("Go", label.getText());
		MouseEvent press = new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 1, 1, 1, false);
		onEdt(() -> {
			label.dispatchEvent(press);
			return null;
		});
		// missing.grid names no existing file, so it is opened as an id.
		assertEquals("not a file: an id", Collections.singletonList("id missing.grid"), host.take());

		onEdt(() -> {
			// A dragStart client property marks the press as the start of an edit-mode drag, so
			// nothing opens.
			label.putClientProperty("dragStart", Boolean.TRUE);
			label.dispatchEvent(press);
			return null;
		});
		assertEquals(Collections.emptyList(), host.take());
	}
}
