package com.tallarix.rice.graphnav.extendedtags;

import static org.junit.Assert.assertTrue;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.oglml.elementfactories.swing.DefaultElementFactory;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.system.IWindowManager;
import com.tallarix.rice.graphnav.extendedtags.licensedcomponent.LicensedComponentElementFactory;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.junit.rules.ExternalResource;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Panels built as in the program once GNActivator.runRegistrations has mapped the plug-in's tags;
 * the host's services come from the host Activator started on a real (Equinox) framework, with
 * a window manager that logs its calls ranked above the host's (which needs the workbench).
 */
public final class TagPanels {
	private static final LicensedComponentElementFactory LICENSED = new LicensedComponentElementFactory();
	private static final ScreenLockElementFactory LOCK = new ScreenLockElementFactory();
	private static final DBSystemElementFactory NAV = new DBSystemElementFactory();
	private static final ExternalRevealElementFactory EXT = new ExternalRevealElementFactory();
	private static final SuperStatusElementFactory STATUS = new SuperStatusElementFactory();
	private static final EmbeddedEditorStyleFactory EDITOR = new EmbeddedEditorStyleFactory();
	private static Framework framework;
	private static Activator host;

	private TagPanels() {
	}

	/** Writes &lt;grid&gt;body&lt;/grid&gt; to dir/name. */
	public static File write(File dir, String name, String body) throws Exception {
		File file = new File(dir, name);
		Files.write(file.toPath(), ("<grid>" + body + "</grid>").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** Writes the panel and opens it in a root pane, as the editor does. */
	public static GridPanel open(File dir, String name, String body) throws Exception {
		File file = write(dir, name, body);
		DefaultElementFactory tags = DefaultElementFactory.getDefault();
		tags.setElementFactory("licensed", LICENSED);
		tags.setElementFactory("lock", LOCK);
		tags.setElementFactory("fullscreen", LOCK);
		tags.setElementFactory("exit", LOCK);
		tags.setElementFactory("nav", NAV);
		tags.setElementFactory("ext", EXT);
		tags.setElementFactory("statuscombo", STATUS);
		tags.setElementFactory("editor", EDITOR);
		return onEdt(() -> {
			GridPanel panel = new GridPanel(file);
			new JRootPane().getContentPane().add(panel);
			return panel;
		});
	}

	public static <T> T onEdt(Callable<T> call) throws Exception {
		if (SwingUtilities.isEventDispatchThread())
			return call.call();
		FutureTask<T> task = new FutureTask<T>(call);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	/** Waits (up to 10 s) until the condition, checked on the Swing thread, holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !onEdt(condition);) {
			assertTrue("timed out: " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The texts of the labels and buttons inside c, joined by '|'. */
	public static String shown(Component c) {
		StringBuilder sb = new StringBuilder();
		if (c instanceof JLabel)
			sb.append(((JLabel) c).getText()).append('|');
		if (c instanceof AbstractButton)
			sb.append(((AbstractButton) c).getText()).append('|');
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				sb.append(shown(child));
		return sb.toString();
	}

	/** Starts the host's services with this window manager ranked first, so the plug-in finds it. */
	private static void startHost(WindowManagerLog log) throws Exception {
		Map<String, String> config = new HashMap<String, String>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("tags-osgi").toString());
		config.put("osgi.framework.useSystemProperties", "false");
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.init();
		host = new Activator();
		host.start(framework.getBundleContext());
		Hashtable<String, Object> ranking = new Hashtable<String, Object>();
		ranking.put(Constants.SERVICE_RANKING, 100);
		framework.getBundleContext().registerService(IWindowManager.class, log, ranking);
	}

	private static void stopHost() throws Exception {
		host.stop(framework.getBundleContext());
		framework.stop();
		framework.waitForStop(10000);
	}

	/**
	 * Logs what the plug-in asks of the window manager; fires "nav" as the host's does. As a class
	 * rule it starts the host's services for the test class and stops them after.
	 */
	public static class WindowManagerLog extends ExternalResource implements IWindowManager {
		private final List<String> calls = new ArrayList<String>();
		private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
		private boolean nav;

		@Override
		protected void before() throws Throwable {
			startHost(this);
		}

		@Override
		protected void after() {
			try {
				stopHost();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public synchronized List<String> take() {
			List<String> taken = new ArrayList<String>(calls);
			calls.clear();
			return taken;
		}

		public synchronized void openEditor(File file) {
			calls.add("file " + file.getPath());
		}

		public synchronized void openEditor(String id) {
			calls.add("id " + id);
		}

		public synchronized void closeEditor(Component component) {
			GridPanel panel = (GridPanel) SwingUtilities.getAncestorOfClass(GridPanel.class, component);
			calls.add("close " + (panel == null ? null : panel.getFile().getName()));
		}

		public void setNavigationBarVisible(boolean visible) {
			synchronized (this) {
				calls.add("nav " + visible);
			}
			boolean old = nav;
			nav = visible;
			pcs.firePropertyChange(NAVIGATION_BAR_PROPERTY, old, visible);
		}

		public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
			pcs.addPropertyChangeListener(property, listener);
		}

		public void removePropertyChangeListener(PropertyChangeListener listener) {
			pcs.removePropertyChangeListener(NAVIGATION_BAR_PROPERTY, listener);
		}
	}
}
