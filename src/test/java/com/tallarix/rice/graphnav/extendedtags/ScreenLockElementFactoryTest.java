/*
 * Builds lock, fullscreen and exit tags and checks their text and icons and what the exit button
 * asks the host to do. An exit with a prompt shows a JOptionPane that holds up the click, so
 * clickAndAnswer starts the click later on the event thread, polls for the showing dialog, answers
 * it, and waits for the click to return before the log is read. On yes the exit opens each
 * openobjectid entry and then closes the panel; a window-level exit logs nothing here.
 */
package com.tallarix.rice.graphnav.extendedtags;

import static com.tallarix.rice.graphnav.extendedtags.TagPanels.onEdt;
import static com.tallarix.rice.graphnav.extendedtags.TagPanels.open;
import static com.tallarix.rice.graphnav.extendedtags.TagPanels.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.tallarix.common.graphnav.ui.GridPanel;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The lock, fullscreen and exit buttons. Lock and full screen run the workbench's
 * commands (only in the running program); exit asks its prompt and closes by level.
 */
public class ScreenLockElementFactoryTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	@ClassRule
	public static final TagPanels.WindowManagerLog host = new TagPanels.WindowManagerLog();

	private static AbstractButton button(GridPanel panel, int i) throws Exception {
		return onEdt(() -> (AbstractButton) panel.getComponent(i));
	}

	/**
	 * Searches the content pane of every showing dialog and returns the first option pane, or null
	 * while none is up.
	 */
	private static JOptionPane prompt() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JDialog)
				for (Component c : ((JDialog) w).getContentPane().getComponents())
					if (c instanceof JOptionPane)
						return (JOptionPane) c;
		return null;
	}

	/** Clicks the button and answers its prompt. */
	private static void clickAndAnswer(AbstractButton button, int answer) throws Exception {
		// invokeLater instead of onEdt, because the click does not return until the prompt is
		// answered.
		SwingUtilities.invokeLater(button::doClick);
		JOptionPane[] pane = new JOptionPane[1];
		// The array carries the found pane out of the polling lambda.
		waitFor("the prompt", () -> (pane[0] = prompt()) != null);
		assertEquals("Close this panel?", pane[0].getMessage());
		onEdt(() -> {
			// Setting the value answers the prompt as a chosen button would.
			pane[0].setValue(answer);
			return null;
		});
		// An empty event-thread task runs after the click, so its effects are logged before take.
		onEdt(() -> null); // the click has finished
	}

	@Test
	public void lockFullscreenAndExitAreButtonsAndExitClosesThePanel() throws Exception {
		GridPanel panel = open(dir.getRoot(), "buttons.grid",
				"<lock name='Lock'/><fullscreen name='Full screen'/><exit name='Close' level='panel'/>");
		assertEquals("Lock", button(panel, 0).getText());
		assertNotNull("lock icon", button(panel, 0).getIcon());
		assertEquals("Full screen", button(panel, 1).getText());
		// Lock gets an icon; full screen has none.
		assertNull(button(panel, 1).getIcon());

		// Clears the entries logged while the panel opened.
		host.take();
		onEdt(() -> {
			button(panel, 2).doClick();
			return null;
		});
		// A panel-level exit with no prompt closes at once, logged by the grid's file name.
		assertEquals(Collections.singletonList("close buttons.grid"), host.take());
	}

	@Test
	public void exitPromptNoCancelsYesRevealsThenClosesAndWindowLevelNeedsTheWorkbench() throws Exception {
		GridPanel panel = open(dir.getRoot(), "exit.grid",
				"<exit name='Leave' level='panel' prompt='Close this panel?' openobjectid='next.grid;next-object'/>"
						+ "<exit name='Window' level='window'/>");
		// next.grid is created after the panel opens yet still opens as a file, so the file check
		// runs at click time.
		new File(dir.getRoot(), "next.grid").createNewFile();
		host.take();

		clickAndAnswer(button(panel, 0), JOptionPane.NO_OPTION);
		// No cancels the exit: nothing is opened or closed.
		assertEquals(Collections.emptyList(), host.take());

		clickAndAnswer(button(panel, 0), JOptionPane.YES_OPTION);
		// Yes opens the file entry, then the id entry, and closes the panel last.
		assertEquals(Arrays.asList("file " + new File(dir.getRoot(), "next.grid").getPath(), "id next-object",
				"close exit.grid"), host.take());

		// the window is found through the workbench part on the root pane: none here
		onEdt(() -> {
			button(panel, 1).doClick();
			return null;
		});
		assertEquals(Collections.emptyList(), host.take());
	}
}
