/*
 * Tests the browser tag through the BrowserElementFactoryProvider singleton, which is reset before
 * each test so factories added by one test are gone in the next. setUp also clears the stored
 * default browser and installs the provider as the "browser" element factory. show builds a
 * GridPanel from an <abs> document of browser tags and returns its components once the Swing queue
 * has drained. Each tag becomes either a scroll pane around a JEditorPane that loads page.html, or
 * a JPanel whose label holds the error text.
 */
package com.tallarix.rice.graphnav.extendedtags.browsers;

import static org.junit.Assert.*;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.oglml.elementfactories.swing.DefaultElementFactory;
import com.tallarix.rice.graphnav.EditModeSupport;
import com.tallarix.rice.graphnav.extendedtags.browsers.BrowserElementFactoryProvider.BrowserType;

import java.awt.Component;
import java.awt.Container;
import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The {@code <browser>} tag; on Linux its factories hand it to the engine's webget (an HTML
 * view). The preference page stores "browser.default" and calls updateDefaultBrowserFactory.
 */
public class BrowserElementFactoryProviderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private File page;

	@Before
	public void setUp() throws Exception {
		EditModeSupport.register();
		// With the preference back at its default no browser is chosen, which the first test's
		// expected error relies on.
		EditModeSupport.STORE.setToDefault(BrowserPreferencesPage.PROP_BROWSER_CHOSEN_DEFAULT);
		BrowserElementFactoryProvider.resetInstance();
		DefaultElementFactory.getDefault().setElementFactory("browser", BrowserElementFactoryProvider.getInstance());
		// Lets Swing work queued by the registration finish before any panel is built.
		flush();
		// The page sits in the temporary folder, so url="page.html" in a panel file from the same
		// folder points at it.
		page = EditModeSupport.write(tmp.newFile("page.html"), "<html><body>Rundown</body></html>");
	}

	@After
	public void tearDown() {
		// Cleared so JavaFX counts as enabled again for the next test.
		System.clearProperty("disable-javafx");
	}

	private static void flush() throws Exception {
		// An empty runnable run with invokeAndWait returns only after every event queued before it
		// has been handled.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/** The components the panel shows for its browser tags. */
	private Component[] show(String tags) throws Exception {
		// tmp.newFile() gives a fresh name in the same folder as page.html, so relative urls in
		// the tags resolve to the page.
		GridPanel panel = new GridPanel(EditModeSupport.write(tmp.newFile(), "<abs>" + tags + "</abs>"));
		flush();
		return panel.getComponents();
	}

	/** The engine's webget view, which loads the page in the background. */
	private void assertShowsPage(Component c) throws Exception {
		// Throws ClassCastException if the tag gave an error panel instead of a scroll pane.
		JEditorPane view = (JEditorPane) ((JScrollPane) c).getViewport().getView();
		// Polls for up to 100 × 50 ms = 5 s, draining the Swing queue each round so a finished
		// load is visible.
		for (int i = 0; i < 100 && view.getPage() == null; i++) {
			Thread.sleep(50);
			flush();
		}
		// String.valueOf turns a page that never loaded into "null", giving a plain mismatch
		// rather than a NullPointerException.
		assertEquals(page.toURI().toString(), String.valueOf(view.getPage()));
	}

	private static String error(Component c) {
		// The failure message is the actual class name, showing what the tag produced instead.
		assertTrue(c.getClass().getName(), c instanceof JPanel);
		// The predicate accepts any label, so the first JLabel found holds the error text.
		return EditModeSupport.find((JPanel) c, JLabel.class, l -> true).getText();
	}

	@Test
	public void browserTagShowsThePageThroughTheStoredDefault() throws Exception {
		String tag = "<browser url=\"page.html\" fallback=\"false\"/>";
		// With nothing stored, the default is chromium, which is not installed, so the tag gives
		// the error panel.
		assertTrue("no default stored: chromium, not installed", error(show(tag)[0]).contains("Error creating default browser"));

		EditModeSupport.STORE.setValue(BrowserPreferencesPage.PROP_BROWSER_CHOSEN_DEFAULT, "System");
		// Storing the value alone does not change the factory; updateDefaultBrowserFactory must be
		// called to read it again.
		BrowserElementFactoryProvider.getInstance().updateDefaultBrowserFactory();
		assertShowsPage(show(tag)[0]);
	}

	@Test
	public void disabledOrMissingTypesGiveTheErrorPanelOrTheFallback() throws Exception {
		// Both tags ask for chromium; the first may fall back and shows the page, the second has
		// fallback="false" and gives the error panel.
		Component[] missing = show("<browser type=\"chromium\" url=\"page.html\"/><browser type=\"chromium\" url=\"page.html\" fallback=\"false\"/>");
		assertShowsPage(missing[0]);
		assertTrue(error(missing[1]).contains("Error creating chromium browser"));

		// The parent is kept because the error component is replaced when the tag is rebuilt.
		Container panel = missing[1].getParent();
		// a factory added later for the missing type rebuilds the tag that waits for it
		BrowserElementFactoryProvider.getInstance().addBrowserFactory(BrowserType.CHROMIUM, new JavaFXBrowserElementFactory());
		flush();
		// The component is read from the panel again, since the rebuild put a new one at index 1.
		assertShowsPage(panel.getComponent(1));

		// Set before show so both javafx tags are built with JavaFX disabled; tearDown clears it.
		System.setProperty("disable-javafx", "true");
		Component[] disabled = show("<browser type=\"javafx\" url=\"page.html\" fallback=\"false\"/><browser type=\"javafx\" url=\"page.html\"/>");
		assertTrue(error(disabled[0]).contains("Error creating javafx browser"));
		// the fallback is the system browser, which on GTK is disabled with JavaFX
		assertTrue(error(disabled[1]).contains("Error creating system browser"));
	}
}
