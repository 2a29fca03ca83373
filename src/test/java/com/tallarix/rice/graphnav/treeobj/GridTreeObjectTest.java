/*
 * Checks a grid tree object through its whole life: it is built from a file setting with and
 * without a node-id, its settings are replaced, and then it is closed. One registry, taken from
 * the factory, is used across all the steps, so looking up an identifier shows when each object
 * enters the registry and when it leaves. The file path points into a folder the test never
 * creates, so the editor stays disabled without any file being written. A second test covers
 * settings that have neither a file nor a config-url.
 */
package com.tallarix.rice.graphnav.treeobj;

import static com.tallarix.rice.graphnav.EditModeSupport.settings;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistry;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import java.io.File;

import org.junit.Test;

/**
 * A grid object in the product tree, made by GridObjectFactory from settings with a
 * "file". (Icon and editor-input parts need GNActivator.getDefault(), i.e. the running bundle.)
 */
public class GridTreeObjectTest {

	@Test
	public void fileGridObjectIsNamedIdentifiedRegisteredAndUpdatedOnlyByConfigUrl() {
		IdentifiableObjectRegistry registry = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry();
		// The name contains a space and the folder is never made, so the display name must keep
		// the space and isEditorEnabled sees a missing file.
		File file = new File(System.getProperty("java.io.tmpdir"), "grid-missing/Studio A.grid");
		// The expected identifier uses the absolute path, so a temp folder of /tmp gives
		// "File-/tmp/grid-missing/Studio A.grid" even when java.io.tmpdir is relative.
		String fileId = "File-" + file.getAbsolutePath();

		// without node-id: named after the file, identified by its path, registered
		TreeObject made = new GridObjectFactory().getTreeObject(settings("file", file.getPath()));
		// The cast fails with ClassCastException if the factory returns some other TreeObject for
		// a file setting.
		GridTreeObject grid = (GridTreeObject) made;
		assertEquals("Studio A.grid", grid.getDisplayName());
		assertEquals("Studio A.grid", grid.getDescription());
		assertEquals(fileId, grid.getPrimaryIdentifier());
		assertNull(grid.getSecondaryIdentifiers());
		assertSame(grid, grid.getObject());
		assertEquals(file, grid.getFile());
		assertEquals(file, grid.getClientProperty("file"));
		assertEquals(file.getParentFile().getPath(), grid.getDirectoryPath());
		assertFalse("the file does not exist", grid.isEditorEnabled());
		assertSame(grid, registry.findIdentifiableObject(fileId));

		// with node-id: that id comes first
		GridTreeObject withId = new GridTreeObject(settings("file", file.getPath(), "node-id", "grid-node"));
		assertEquals("grid-node", withId.getPrimaryIdentifier());
		assertSame(withId, registry.findIdentifiableObject("grid-node"));

		// settings without config-url are refused, with one they are taken
		ConnectionSettings original = grid.getConnectionSettings();
		// A refused update is one without config-url, or null; it must leave the settings object
		// and the display name as they were.
		assertFalse(grid.updateConnectionSettings(settings("node-name", "Ignored")));
		assertFalse(grid.updateConnectionSettings(null));
		assertSame(original, grid.getConnectionSettings());
		assertEquals("Studio A.grid", grid.getDisplayName());
		ConnectionSettings update = settings("config-url", "http://example.invalid/panels/a.grid", "node-name",
				"Panel A", "base-url", "http://example.invalid/", "node-image-url", "icons/a.png");
		// Once accepted, node-name becomes the display name, and the same settings instance is
		// kept, not a copy.
		assertTrue(grid.updateConnectionSettings(update));
		assertSame(update, grid.getConnectionSettings());
		assertEquals("Panel A", grid.getDisplayName());
		assertEquals("the file still identifies it", fileId, grid.getPrimaryIdentifier());

		// close: leaves its parent and the registry
		TreeParent parent = new TreeParent("Products");
		// The parent exists only to show that close detaches a child; closing one of two siblings
		// must leave the other in place.
		parent.addChild(grid);
		parent.addChild(withId);
		grid.close();
		assertNull(registry.findIdentifiableObject(fileId));
		assertNull(grid.getParent());
		assertArrayEquals(new TreeObject[] { withId }, parent.getChildren());
		withId.close();
		assertNull(registry.findIdentifiableObject("grid-node"));
		// Both closes together empty the parent and remove both identifiers from the registry.
		assertEquals(0, parent.getChildren().length);
	}

	@Test
	public void settingsWithNeitherFileNorConfigUrlGiveANodeWithoutNameOrEditor() {
		GridTreeObject bare = (GridTreeObject) new GridObjectFactory().getTreeObject(settings("node-id", "grid-bare"));
		// Without a file or a config-url nothing supplies a name, so the display name is null and
		// not empty.
		assertNull(bare.getDisplayName());
		assertFalse(bare.isEditorEnabled());
		// Closing removes its registration, as close did for the objects in the other test.
		bare.close();
	}
}
