/*
 * Checks that a statuscombo dot follows the status of grid tree objects, looked up by the node id
 * its tag names, using TagPanels to open the panel on the Swing thread. product makes such an
 * object, and in these tests making it is what lets a waiting dot show its status; close() sends
 * the dot back to waiting. assertShows reads the icon's status and message at once but polls for
 * the tooltip, which the test expects to change later.
 */
package com.tallarix.rice.graphnav.extendedtags;

import static com.tallarix.rice.graphnav.extendedtags.TagPanels.onEdt;
import static com.tallarix.rice.graphnav.extendedtags.TagPanels.open;
import static com.tallarix.rice.graphnav.extendedtags.TagPanels.shown;
import static com.tallarix.rice.graphnav.extendedtags.TagPanels.waitFor;
import static org.junit.Assert.assertEquals;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;
import com.tallarix.rice.graphnav.extendedtags.SuperStatusElementFactory.ComboStatusIcon;
import com.tallarix.rice.graphnav.extendedtags.SuperStatusElementFactory.SuperStatusPanel;
import com.tallarix.rice.graphnav.treeobj.GridTreeObject;

import java.awt.Container;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The statuscombo dot of registered objects (the product tree's grid objects). */
public class SuperStatusElementFactoryTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	private GridTreeObject product(String id) {
		ConnectionSettings settings = new ConnectionSettings();
		// Only a path under the temporary folder, dir/id.grid, is stored; the file is never
		// written here.
		settings.setPersistentSetting("file", new File(dir.getRoot(), id + ".grid").getPath());
		settings.setPersistentSetting("node-id", id);
		return new GridTreeObject(settings);
	}

	/**
	 * A null tooltip skips the tooltip check, which is needed while the dot has no tooltip yet;
	 * otherwise waitFor retries for up to 10 s until the text contains it.
	 */
	private static void assertShows(SuperStatusPanel dot, int status, String message, String tooltip) throws Exception {
		assertEquals(status, dot.icon.getStatus());
		assertEquals(message, dot.icon.getStatusMessage());
		if (tooltip != null)
			waitFor(tooltip, () -> dot.getToolTipText() != null && dot.getToolTipText().contains(tooltip));
	}

	@Test
	public void waitsForTheObjectThenFollowsItsStatus() throws Exception {
		GridPanel panel = open(dir.getRoot(), "status.grid", "<statuscombo objectid='status-router' name='Router'/>");
		// With a name and no showlabel='false', the tag is wrapped in a container whose first
		// child is the dot.
		SuperStatusPanel dot = onEdt(() -> (SuperStatusPanel) ((Container) panel.getComponent(0)).getComponent(0));
		assertEquals("|Router|", shown(panel));
		assertShows(dot, 3, "Waiting for object...", null); // a grey dot, no tooltip yet

		GridTreeObject router = product("status-router");
		assertShows(dot, 0, null, "Ok");
		router.setStatus(IStatusProvider.STATUS_ERROR, "link down");
		// The tooltip is HTML, so the message "link down" appears as "link&nbsp;down".
		assertShows(dot, 2, "link down", "link&nbsp;down");

		router.close();
		assertShows(dot, 3, "Waiting for object...", "Waiting&nbsp;for&nbsp;object...");
	}

	@Test
	public void groupShowsItsWorstObject() throws Exception {
		GridTreeObject a = product("status-a");
		GridPanel panel = open(dir.getRoot(), "group.grid", "<statuscombo name='Studio' showlabel='false'>"
				+ "<statuscombo objectid='status-a' name='A'/><statuscombo objectid='status-b' name='B'/></statuscombo>");
		// With showlabel='false' the group's dot is the panel's first component itself, not
		// wrapped.
		SuperStatusPanel dot = onEdt(() -> (SuperStatusPanel) panel.getComponent(0));
		// A exists and is Ok but B does not exist yet, so the group takes B's waiting state,
		// status 3, and prefixes the child's name: "B: Waiting for object...".
		assertShows(dot, 3, "B: Waiting for object...", "B:&nbsp;Waiting");

		GridTreeObject b = product("status-b");
		// When every child is Ok, the group's message is the empty string, not the null a single
		// object gives.
		assertShows(dot, 0, "", "Ok");
		b.setStatus(IStatusProvider.STATUS_WARNING, "hot");
		a.setStatus(IStatusProvider.STATUS_ERROR, "down");
		// B warns ("hot") and A fails ("down"); the error outranks the warning, so the dot shows 2
		// with "A: down".
		assertShows(dot, 2, "A: down", "A:&nbsp;down");
		a.close();
		b.close();
	}
}
