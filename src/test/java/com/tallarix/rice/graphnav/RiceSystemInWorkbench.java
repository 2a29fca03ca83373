/*
 * Gets the "system" global object that the script factory registry creates, which here is a
 * RiceSystem, and checks that addConnToTree and removeConnFromTree change the host's product tree
 * and the identifiable object registry together. Each settings object is built from name/value
 * pairs with EditModeSupport.settings. The first test covers adding, duplicate ids, refused and
 * rejected settings, and removal; the second re-adds a bundled grid from its own connection
 * settings.
 */
package com.tallarix.rice.graphnav;

import static com.tallarix.rice.graphnav.EditModeSupport.settings;
import static com.tallarix.rice.graphnav.WorkbenchSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.oglml.ogscript.OGScriptObjectFactoryRegistry;
import com.tallarix.common.oglml.system.ISystem;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistry;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.graphnav.riceSystem.RiceSystem;
import com.tallarix.rice.graphnav.treeobj.GridTreeObject;

import java.io.File;

import org.junit.Test;

/** In the running program: the system the host hands to panel scripts adds and removes products. */
public class RiceSystemInWorkbench {
	/**
	 * Counts the children of the first root, where products are added; the tree must have at least
	 * one root.
	 */
	private static int products(ProductTreeManager tree) {
		return ((TreeParent) tree.getRoots()[0]).getChildren().length;
	}

	@Test
	public void productsAreAddedAndRemovedInTheHostsTree() throws Exception {
		// Created with a null argument, then cast to ISystem.
		ISystem system = (ISystem) OGScriptObjectFactoryRegistry.getDefault().getFactory("system").createGlobalObject("system", null);
		assertTrue(system instanceof RiceSystem);
		ProductTreeManager tree = GNActivator.getDefault().getProductTreeManager();
		String path = write(new File(tempDir(), "product.grid"), "<grid/>").getPath();
		int before = products(tree);
		IdentifiableObjectRegistry registry = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry();

		// Adds one product and registers it under its node-id.
		assertTrue(system.addConnToTree(settings("file", path, "type", "grid", "node-id", "wb-product")));
		assertEquals(before + 1, products(tree));
		assertNotNull(registry.findIdentifiableObject("wb-product"));
		// the node-id is there already: done, nothing added
		assertTrue(system.addConnToTree(settings("file", path, "type", "grid", "node-id", "wb-product")));
		assertEquals(before + 1, products(tree));

		// two settings or fewer are an address: none is refused, one that no factory takes is not added
		try {
			// Settings holding only "file" throw IllegalArgumentException, whereas the address and
			// port pair is accepted but returns false and adds nothing.
			system.addConnToTree(settings("file", path));
			fail("settings without an address");
		} catch (IllegalArgumentException expected) {
		}
		assertFalse(system.addConnToTree(settings("address", "127.0.0.1", "port", "9")));
		assertEquals(before + 1, products(tree));

		// Removal drops the product and its registry entry; removing the same id again returns
		// false.
		assertTrue(system.removeConnFromTree("wb-product"));
		assertEquals(before, products(tree));
		assertNull(registry.findIdentifiableObject("wb-product"));
		assertFalse(system.removeConnFromTree("wb-product"));
	}

	@Test
	public void aBundleGridIsAddedAgainFromItsOwnSettingsAndShowsItsPanel() throws Exception {
		ISystem system = (ISystem) OGScriptObjectFactoryRegistry.getDefault().getFactory("system").createGlobalObject("system", null);
		// Its id and connection settings are read, then it is closed, so the object added below is
		// rebuilt from those settings alone.
		GridTreeObject original = new GridTreeObject(GNActivator.getDefault().getBundle().getEntry("icons/objects_16.png"),
				"/templates/Blank.grid", "Blank panel", GNActivator.PLUGIN_ID);
		String id = original.getPrimaryIdentifier();
		original.close();

		assertTrue(system.addConnToTree(original.getConnectionSettings()));
		// Found under the original's primary identifier.
		GridTreeObject again = (GridTreeObject) IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry().findIdentifiableObject(id);
		assertEquals("Blank panel", again.getDisplayName());
		assertTrue(again.isEditorEnabled());
		// Built on the Swing thread with a null parent and must still give contents.
		assertNotNull(swing(() -> again.createContents(null)));
		// Removes it so the product tree is back to its earlier count.
		assertTrue(system.removeConnFromTree(id));
	}
}
