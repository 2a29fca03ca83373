package com.tallarix.rice.graphnav;

import static org.junit.Assert.fail;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.graphnav.ui.GridGlass;
import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.graphnav.ui.IGlassToolbar;
import com.tallarix.common.graphnav.ui.ToolbarFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.osgi.framework.BundleContext;
import org.w3c.dom.Element;

/**
 * Test support: the plug-in registered as its start job does (runRegistrations on the event thread,
 * once per JVM, with in-memory preferences), panels in edit mode, and modal dialogs answered from
 * the test thread.
 */
public final class EditModeSupport {
	public static final PreferenceStore STORE = new PreferenceStore();
	private static GNActivator activator;
	/** The toolbar the plug-in's ToolbarFactory made last. */
	public static IGlassToolbar lastToolbar;

	/** Puts the activator where start() would and makes the registrations once. */
	public static synchronized void register() throws Exception {
		boolean first = activator == null;
		if (first)
			activator = new GNActivator() {
				@Override
				public IPreferenceStore getPreferenceStore() {
					return STORE;
				}
			};
		Field plugin = GNActivator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, activator);
		if (first) {
			// only its registerService is called, for the OSGi service
			BundleContext context = (BundleContext) Proxy.newProxyInstance(EditModeSupport.class.getClassLoader(),
					new Class<?>[] { BundleContext.class }, (p, m, a) -> null);
			SwingUtilities.invokeAndWait(() -> activator.runRegistrations(context));
			ToolbarFactory pluginFactory = ToolbarFactory.getFactory();
			ToolbarFactory.setFactory(new ToolbarFactory() {
				@Override
				public IGlassToolbar createToolbar(GridGlass glass) {
					return lastToolbar = pluginFactory.createToolbar(glass);
				}
			});
		}
	}

	/** Settings with the given names and values, in pairs. */
	public static ConnectionSettings settings(String... namesAndValues) {
		ConnectionSettings settings = new ConnectionSettings();
		for (int i = 0; i < namesAndValues.length; i += 2)
			settings.setPersistentSetting(namesAndValues[i], namesAndValues[i + 1]);
		return settings;
	}

	public static File write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The file's panel in a laid-out (not shown) frame, with the edit glass installed. */
	public static GridPanel editPanel(File file) throws Exception {
		return onEdt(() -> {
			GridPanel panel = new GridPanel(file);
			JFrame frame = new JFrame();
			frame.getContentPane().add(panel);
			frame.pack();
			frame.setSize(600, 400);
			frame.validate();
			GridGlass.installGlass(frame.getRootPane());
			return panel;
		}).get();
	}

	public static GridGlass glass(GridPanel panel) {
		return GridGlass.getGridGlass(panel.getRootPane());
	}

	/** Double-clicks the element's component on the glass, which opens its editor (get() waits for it to end). */
	public static FutureTask<Object> edit(GridPanel panel, Element element) {
		return onEdt(() -> {
			panel.getRootPane().validate();
			for (Component c : panel.getComponents())
				if (panel.getElementFor(c) == element) {
					GridGlass glass = glass(panel);
					Point p = SwingUtilities.convertPoint(c, c.getWidth() / 2, c.getHeight() / 2, glass);
					for (int clicks = 1; clicks <= 2; clicks++)
						glass.dispatchEvent(new MouseEvent(glass, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
								p.x, p.y, clicks, false, MouseEvent.BUTTON1));
					return null;
				}
			throw new AssertionError("nothing built for <" + element.getTagName() + ">");
		});
	}

	/** Starts the task on the event thread; get() waits for it and rethrows what it threw. */
	public static <T> FutureTask<T> onEdt(Callable<T> task) {
		FutureTask<T> future = new FutureTask<T>(task);
		SwingUtilities.invokeLater(future);
		return future;
	}

	public static FutureTask<Object> onEdt(Runnable task) {
		return onEdt(() -> {
			task.run();
			return null;
		});
	}

	/** Waits for the showing dialog with this title. */
	public static JDialog dialog(String title) throws InterruptedException {
		for (int i = 0; i < 200; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					return (JDialog) w;
		fail("no dialog \"" + title + "\"");
		return null;
	}

	/** The first component of the type in c (depth first) that passes the test. */
	public static <T> T find(Container c, Class<T> type, Predicate<T> test) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			T found = child instanceof Container ? find((Container) child, type, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	public static AbstractButton button(Container c, String text) {
		return find(c, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/** Clicks the button later on the event thread (it may open a modal dialog). */
	public static void click(Container c, String text) {
		SwingUtilities.invokeLater(button(c, text)::doClick);
	}
}
