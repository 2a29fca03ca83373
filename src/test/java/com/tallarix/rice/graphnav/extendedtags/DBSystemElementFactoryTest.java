/*
 * Checks that nav tags toggle the host's navigation bar and that every nav button's icon follows
 * the bar, whichever button or the host changed it. The WindowManagerLog class rule records host
 * calls as strings; each take() returns the entries since the last take.
 */
package com.tallarix.rice.graphnav.extendedtags;

import static com.tallarix.rice.graphnav.extendedtags.TagPanels.onEdt;
import static com.tallarix.rice.graphnav.extendedtags.TagPanels.open;
import static org.junit.Assert.assertEquals;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.lnf.UIUtils;

import java.awt.Container;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.AbstractButton;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Nav buttons hide and show the host's navigation bar and their icons follow it. */
public class DBSystemElementFactoryTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	@ClassRule
	public static final TagPanels.WindowManagerLog host = new TagPanels.WindowManagerLog();

	/**
	 * The button text is the failure message, so a failed check names the button.
	 */
	private static void assertIcons(Class<?> icon, AbstractButton... buttons) {
		for (AbstractButton b : buttons)
			assertEquals(b.getText(), icon, b.getIcon().getClass());
	}

	@Test
	public void navButtonsToggleTheNavigationBarAndAllIconsFollowIt() throws Exception {
		// Icons are compared by class: close shows while the bar is visible, show while it is
		// hidden.
		Class<?> close = UIUtils.getCloseNavigationIcon().getClass();
		Class<?> show = UIUtils.getOpenNavigationIcon().getClass();
		GridPanel panel = open(dir.getRoot(), "nav.grid", "<nav name='Nav'/><flow><nav name='Nav 2'/></flow>");
		AbstractButton first = onEdt(() -> (AbstractButton) panel.getComponent(0));
		AbstractButton second = onEdt(() -> (AbstractButton) ((Container) panel.getComponent(1)).getComponent(0));
		// Building each nav tag reports the bar visible, giving two entries.
		assertEquals("each nav tag shows the bar", Arrays.asList("nav true", "nav true"), host.take());
		assertIcons(close, first, second);

		onEdt(() -> {
			first.doClick();
			return null;
		});
		// One click hides the bar once, and both buttons, not only the clicked one, switch icons.
		assertEquals(Collections.singletonList("nav false"), host.take());
		assertIcons(show, first, second);

		// the bar shown by the host (its own menu): the window manager's "nav" change
		host.setNavigationBarVisible(true);
		// Drops the entry this host-side change logs, so the next take sees only the second click.
		host.take();
		// An empty event-thread task lets work queued by the change finish before the icons are
		// checked.
		onEdt(() -> null);
		assertIcons(close, first, second);

		onEdt(() -> {
			second.doClick();
			return null;
		});
		assertEquals(Collections.singletonList("nav false"), host.take());
		assertIcons(show, first, second);
	}
}
