/*
 * Opens licensed tags through TagPanels against a licence server that refuses every checkout, and
 * checks what each LicensedComponentElementPanel is filled with and when the grid panel rebuilds
 * the tag. filled is the readiness test used by the polls. Tests tell a rebuilt tag from the first
 * one by comparing component identity read on the Swing thread.
 */
package com.tallarix.rice.graphnav.extendedtags.licensedcomponent;

import static com.tallarix.rice.graphnav.extendedtags.TagPanels.onEdt;
import static com.tallarix.rice.graphnav.extendedtags.TagPanels.open;
import static com.tallarix.rice.graphnav.extendedtags.TagPanels.shown;
import static com.tallarix.rice.graphnav.extendedtags.TagPanels.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.oglml.ogscript.OGScriptObjectFactoryRegistry;
import com.tallarix.rice.graphnav.ogscript.LicensingOGScriptFactory;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The licensed tag behind the licence server that always refuses. */
public class LicensedComponentElementFactoryTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** The first count components are licensed panels with their content. */
	private static boolean filled(GridPanel panel, int count) {
		// Stops at the first slot that is not a licensed panel or is still empty; a count of 0
		// gives true.
		for (int i = 0; i < count; i++)
			if (!(panel.getComponent(i) instanceof LicensedComponentElementPanel)
					|| ((Container) panel.getComponent(i)).getComponentCount() == 0)
				return false;
		return true;
	}

	@Test
	public void refusedLicenceShowsUnlicensedChildOrDefaultText() throws Exception {
		// one feature (ids of this test only) under two names: the panel must settle
		GridPanel panel = open(dir.getRoot(), "licensed.grid",
				"<licensed featureid='12-001-201' feature='Studio Tools'><label name='Secret'/>"
						+ "<unlicensed><label name='Buy Studio Tools'/></unlicensed></licensed>"
						+ "<licensed featureid='12001201' feature='Router Control'><label name='Hidden'/></licensed>");

		// The wait, the pause and the second wait let any late rebuild run before the snapshot is
		// taken.
		waitFor("both filled", () -> filled(panel, 2));
		Thread.sleep(300); // a rebuild told late is done by now
		waitFor("both filled", () -> filled(panel, 2));
		Component[] settled = onEdt(panel::getComponents);
		Thread.sleep(300);
		// The arrays match only if the same component instances are still in the same order after
		// another 300 ms, so no rebuild happened in between.
		assertArrayEquals("the panel settles", settled, onEdt(panel::getComponents));

		// The first tag has an unlicensed child, so only that child's label is shown.
		assertEquals("Buy Studio Tools|", shown(settled[0]));
		String text = shown(settled[1]);
		// The second tag has no unlicensed child, so a default text naming its feature attribute
		// is shown instead.
		assertTrue(text, text.contains("Unable to checkout license for Router Control."));
		assertFalse(text, text.contains("Hidden"));
	}

	@Test
	public void knownStateAndLaterChangesRebuildTheTag() throws Exception {
		// Makes the "licensing" object available to the button's onclick script.
		OGScriptObjectFactoryRegistry.getDefault().registerFactory("licensing", new LicensingOGScriptFactory());
		Component[] first = new Component[1];
		// Opening inside onEdt lets component 0 be captured in the same Swing turn, before a
		// rebuild can replace it; open's own onEdt then runs the call directly.
		GridPanel panel = onEdt(() -> {
			GridPanel p = open(dir.getRoot(), "later.grid", "<licensed featureid='12-001-204'><label name='Secret'/></licensed>"
					+ "<button name='Check' onclick=\"licensing.checkoutLicense(12001204, function(r) {"
					+ " panel.setText('result', 'valid: ' + r.isValidLicense); })\"/><label id='result' name='-'/>");
			first[0] = p.getComponent(0);
			return p;
		});
		// A different instance at index 0, filled, shows the tag was rebuilt once the licence's
		// state became known.
		waitFor("rebuilt once known", () -> panel.getComponent(0) != first[0] && filled(panel, 1));
		Component known = onEdt(() -> panel.getComponent(0));

		// a script's checkout of the feature, which it does not describe, changes the licence's state
		onEdt(() -> {
			((AbstractButton) panel.getComponent(1)).doClick();
			// onEdt takes a Callable, so the click returns a dummy null.
			return null;
		});
		// The callback writes into the last label, so its text plus '|' ends the shown string.
		waitFor("told the script", () -> shown(panel).endsWith("valid: false|"));
		waitFor("rebuilt again", () -> panel.getComponent(0) != known && filled(panel, 1));
		// This tag has no feature attribute, so the default text uses "Licensed Feature".
		assertTrue(shown(panel).contains("Unable to checkout license for Licensed Feature."));
	}

	@Test
	public void closedPanelIsLeftAlone() throws Exception {
		Component[] first = new Component[1];
		GridPanel closed = onEdt(() -> {
			GridPanel p = open(dir.getRoot(), "closed.grid", "<licensed featureid='12-001-203'><label name='Secret'/></licensed>");
			p.close(); // before the licence's state is known
			first[0] = p.getComponent(0);
			return p;
		});
		// The first panel having children shows the licence check finished.
		waitFor("the check done", () -> ((Container) first[0]).getComponentCount() > 0);
		// The same instance still at index 0 shows the closed panel was not rebuilt.
		assertSame("not rebuilt", first[0], onEdt(() -> closed.getComponent(0)));
	}
}
