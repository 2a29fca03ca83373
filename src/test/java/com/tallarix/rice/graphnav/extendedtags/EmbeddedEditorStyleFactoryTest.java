/*
 * Opens grids whose editor tag embeds another panel, named either by a file path beside the outer
 * grid or by an object id not yet known. For an unknown id the panel first holds a WaiterPanel
 * naming that id; creating a GridTreeObject with a matching node-id fills it in, and waitFor polls
 * until the embedded GridPanel replaces the placeholder. In both cases the embedded panel is
 * edit-locked.
 */
package com.tallarix.rice.graphnav.extendedtags;

import static com.tallarix.rice.graphnav.extendedtags.TagPanels.onEdt;
import static com.tallarix.rice.graphnav.extendedtags.TagPanels.open;
import static com.tallarix.rice.graphnav.extendedtags.TagPanels.shown;
import static com.tallarix.rice.graphnav.extendedtags.TagPanels.waitFor;
import static com.tallarix.rice.graphnav.extendedtags.TagPanels.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.rice.graphnav.context.IdentifiableObjectPlaceholderContext.WaiterPanel;
import com.tallarix.rice.graphnav.treeobj.GridTreeObject;

import java.awt.Component;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The editor tag embeds another panel, or waits for the object it names. */
public class EmbeddedEditorStyleFactoryTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void embedsThePanelNamedByPath() throws Exception {
		// inner.grid sits in the same folder as outer.grid, so objectid inner.grid resolves as a
		// file path.
		write(dir.getRoot(), "inner.grid", "<label name='Inner'/>");
		GridPanel panel = open(dir.getRoot(), "outer.grid", "<editor objectid='inner.grid'/>");
		GridPanel inner = onEdt(() -> (GridPanel) panel.getComponent(0));
		assertEquals("Inner|", shown(inner));
		assertTrue("edited through the outer panel", inner.isEditLocked());
	}

	@Test
	public void placeholderWaitsAndFillsInWhenTheObjectIsRegistered() throws Exception {
		File product = write(dir.getRoot(), "product.grid", "<label name='Product panel'/>");
		// No file or object named embedded-product exists yet, so a placeholder is built.
		GridPanel panel = open(dir.getRoot(), "waiting.grid", "<editor objectid='embedded-product'/>");
		Component waiter = onEdt(() -> panel.getComponent(0));
		assertTrue(waiter instanceof WaiterPanel);
		assertTrue(shown(waiter).contains("Waiting to locate:</strong><br/>embedded-product"));

		ConnectionSettings settings = new ConnectionSettings();
		settings.setPersistentSetting("file", product.getPath());
		// node-id matches the tag's objectid, so this object is the one the placeholder waits for.
		settings.setPersistentSetting("node-id", "embedded-product");
		GridTreeObject object = new GridTreeObject(settings); // registers itself
		// The swap happens after the object is created, so it is polled for rather than checked at
		// once.
		waitFor("filled in", () -> panel.getComponent(0) instanceof GridPanel);
		GridPanel embedded = onEdt(() -> (GridPanel) panel.getComponent(0));
		assertEquals("Product panel|", shown(embedded));
		assertTrue(embedded.isEditLocked());
		// Closes the object the constructor registered.
		object.close();
	}
}
