/*
 * Checks the shared SwingFileExtensionHandler outside the workbench: a grid file opens as a
 * GridPanel with its name and icon set as client properties, and paths that are empty, a directory
 * or not well-formed XML give null.
 */
package com.tallarix.rice.graphnav;

import static org.junit.Assert.*;

import com.tallarix.common.graphnav.ui.GridPanel;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The host's Swing-side open of a panel file. */
public class SwingFileExtensionHandlerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void opensAGridFileAsANamedPanelAndNothingElse() throws Exception {
		SwingFileExtensionHandler handler = SwingFileExtensionHandler.getShared();
		File file = EditModeSupport.write(tmp.newFile("Studio.grid"), "<abs><label name=\"On air\"/></abs>");
		GridPanel panel = (GridPanel) handler.openFile(file.getPath());
		assertEquals("On air", ((JLabel) panel.getComponent(0)).getText());
		// the name is cut at the last separator, which it keeps
		assertEquals(File.separator + "Studio.grid", panel.getClientProperty("name"));
		assertTrue(panel.getClientProperty("panelIcon") instanceof Icon);

		// An empty path, a directory and the malformed "<abs>" each give null rather than a panel.
		assertNull(handler.openFile(""));
		assertNull("a directory", handler.openFile(tmp.getRoot().getPath()));
		assertNull("not XML", handler.openFile(EditModeSupport.write(tmp.newFile("bad.grid"), "<abs>").getPath()));
	}
}
