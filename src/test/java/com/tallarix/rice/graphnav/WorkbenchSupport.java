package com.tallarix.rice.graphnav;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallarix.rice.dashboardsuite.system.IWindowManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

/**
 * For the *InWorkbench tests, which run in the running program on a thread of their own (see the
 * launcher's InWorkbenchIT): UI and Swing threads, waiting, and answering dialogs as a user does.
 */
public final class WorkbenchSupport {
	public static final long TIMEOUT = 20000;

	private WorkbenchSupport() {
	}

	/** Runs task on the SWT UI thread; its result, or its exception. Fails when the thread stays busy. */
	public static <T> T ui(Callable<T> task) throws Exception {
		if (Display.getCurrent() != null)
			return task.call();
		FutureTask<T> future = new FutureTask<T>(task);
		PlatformUI.getWorkbench().getDisplay().asyncExec(future);
		return get(future);
	}

	public interface Action {
		void run() throws Exception;
	}

	public static void uiRun(Action action) throws Exception {
		ui(() -> {
			action.run();
			return null;
		});
	}

	public static void swingRun(Action action) throws Exception {
		swing(() -> {
			action.run();
			return null;
		});
	}

	/** Starts task on the SWT UI thread and returns at once (for tasks that open a dialog). */
	public static void uiLater(Callable<?> task) {
		PlatformUI.getWorkbench().getDisplay().asyncExec(new FutureTask<>(task));
	}

	/** Runs task on the Swing event thread; its result, or its exception. */
	public static <T> T swing(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<T>(task);
		SwingUtilities.invokeLater(future);
		return get(future);
	}

	private static <T> T get(FutureTask<T> future) throws Exception {
		try {
			return future.get(TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (TimeoutException e) {
			throw new AssertionError("the UI thread is busy (a dialog open?)");
		} catch (ExecutionException e) {
			if (e.getCause() instanceof Error)
				throw (Error) e.getCause();
			throw (Exception) e.getCause();
		}
	}

	/** Waits (polling on this thread) until condition holds. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + TIMEOUT;
		while (!Boolean.TRUE.equals(condition.call())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(100);
		}
	}

	public static IWorkbenchPage page() throws Exception {
		return ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
	}

	public static IEditorPart activeEditor() throws Exception {
		return ui(() -> page().getActiveEditor());
	}

	public static int editorCount() throws Exception {
		return ui(() -> page().getEditorReferences().length);
	}

	/** The program's window manager (the host's service). */
	public static IWindowManager windowManager() {
		BundleContext context = FrameworkUtil.getBundle(WorkbenchSupport.class).getBundleContext();
		return context.getService(context.getServiceReference(IWindowManager.class));
	}

	/** Opens the .grid as the program does; activates its editor once its panel took the focus. */
	public static CustomPanelEditorUI openPanel(File file) throws Exception {
		windowManager().openEditor(file);
		waitFor("the panel editor of " + file, () -> ui(() -> CustomPanelEditorUI.getEditor(file) != null && CustomPanelEditorUI.getEditor(file).getGrid() != null));
		settle();
		CustomPanelEditorUI editor = ui(() -> CustomPanelEditorUI.getEditor(file));
		uiRun(() -> page().activate(editor));
		return editor;
	}

	/** Lets the Swing and UI threads handle what is queued. */
	public static void settle() throws Exception {
		for (int i = 0; i < 3; i++) {
			Thread.sleep(100);
			swing(() -> null);
			ui(() -> null);
		}
	}

	/** Opens the API script or widget descriptor as the program does (see openPanel). */
	public static APIEditorUI openApi(File file) throws Exception {
		windowManager().openEditor(file);
		waitFor("the API editor of " + file, () -> ui(() -> APIEditorUI.getEditor(file) != null));
		settle();
		APIEditorUI editor = ui(() -> APIEditorUI.getEditor(file));
		uiRun(() -> page().activate(editor));
		return editor;
	}

	/** Runs the command as the key binding or menu does, on the active part. */
	public static void executeCommand(String id) throws Exception {
		ui(() -> PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(id, null));
	}

	/** Closes every editor without saving. */
	public static void closeAllEditors() throws Exception {
		uiRun(() -> {
			for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows())
				for (IWorkbenchPage p : w.getPages())
					p.closeAllEditors(false);
		});
	}

	/**
	 * Saves the dirty editor of file after a folder took the file's place: the error is shown,
	 * the save reports that it failed, and the editor stays dirty.
	 */
	public static void saveFails(IEditorPart editor, File file) throws Exception {
		Files.delete(file.toPath());
		Files.createDirectory(file.toPath());
		FutureTask<Boolean> save = new FutureTask<Boolean>(() -> page().saveEditor(editor, false));
		PlatformUI.getWorkbench().getDisplay().asyncExec(save);
		JDialog dialog = EditModeSupport.dialog("Save Failed");
		assertTrue(String.valueOf(EditModeSupport.find(dialog, JOptionPane.class, o -> true).getMessage()).contains(file.getPath()));
		EditModeSupport.click(dialog, "OK");
		assertFalse(save.get(TIMEOUT, TimeUnit.MILLISECONDS));
		assertTrue(ui(editor::isDirty));
	}

	public static File tempDir() throws Exception {
		return Files.createTempDirectory("inworkbench").toFile();
	}

	public static File write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	public static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/** The components of the type under root (on the Swing thread). */
	public static <T extends Component> List<T> find(Component root, Class<T> type) throws Exception {
		return swing(() -> collect(root, type));
	}

	private static <T extends Component> List<T> collect(Component c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents())
				found.addAll(collect(child, type));
		return found;
	}

	/** The texts of the labels and buttons under root. */
	public static List<String> texts(Component root) throws Exception {
		List<String> texts = new ArrayList<String>();
		for (Component c : find(root, Component.class))
			if (c instanceof JLabel || c instanceof AbstractButton)
				texts.add(c instanceof JLabel ? ((JLabel) c).getText() : ((AbstractButton) c).getText());
		return texts;
	}

	/**
	 * Runs save on the UI thread and answers the save dialog it opens, as a user: the dialog is
	 * the toolkit's native file chooser, which only the keyboard reaches, so name is typed over
	 * the proposed name and Enter pressed, until done holds. name: lower-case letters, digits and dots.
	 */
	public static void saveAs(Runnable save, String name, Callable<Boolean> done) throws Exception {
		PlatformUI.getWorkbench().getDisplay().asyncExec(save);
		answerFileDialog(name, done);
	}

	/**
	 * Types name into the file dialog the UI thread is about to show or shows, and presses Enter;
	 * nothing tells when the native dialog has the keyboard, so this is done again, a little later
	 * each time, until done (what follows the dialog) holds.
	 */
	public static void answerFileDialog(String name, Callable<Boolean> done) throws Exception {
		// runs in the event loop of the dialog, or of a wait before it
		ui(() -> null);
		Robot robot = new Robot();
		robot.setAutoDelay(30);
		for (int attempt = 1; attempt <= 4; attempt++) {
			Thread.sleep(1500 * attempt);
			key(robot, KeyEvent.VK_CONTROL, KeyEvent.VK_A);
			for (char c : name.toCharArray())
				key(robot, c == '.' ? KeyEvent.VK_PERIOD : KeyEvent.getExtendedKeyCodeForChar(c));
			key(robot, KeyEvent.VK_ENTER);
			for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100))
				if (Boolean.TRUE.equals(done.call()))
					return;
		}
		throw new AssertionError("the file dialog did not take " + name);
	}

	private static void key(Robot robot, int... codes) {
		for (int code : codes)
			robot.keyPress(code);
		for (int i = codes.length - 1; i >= 0; i--)
			robot.keyRelease(codes[i]);
	}

	/**
	 * Waits for the SWT dialog titled title, sets its check boxes by label, and presses its button
	 * labelled button.
	 */
	public static void pressDialogButton(String title, Map<String, Boolean> checks, String button) throws Exception {
		waitFor("the dialog " + title, () -> ui(() -> shell(title) != null));
		uiRun(() -> {
			Button push = null;
			for (Button b : controls(shell(title), Button.class)) {
				String label = b.getText().replace("&", "");
				if ((b.getStyle() & SWT.CHECK) != 0 && checks.containsKey(label))
					b.setSelection(checks.get(label));
				else if ((b.getStyle() & SWT.PUSH) != 0 && label.equals(button))
					push = b;
			}
			if (push == null)
				throw new AssertionError("no button " + button + " in " + title);
			push.notifyListeners(SWT.Selection, new Event());
		});
	}

	public static Shell shell(String title) {
		for (Shell s : PlatformUI.getWorkbench().getDisplay().getShells())
			if (s.isVisible() && title.equals(s.getText()))
				return s;
		return null;
	}

	/** The texts of the window's tabs (a dirty editor's start with "*"). */
	public static List<String> tabs() throws Exception {
		return ui(() -> {
			List<String> texts = new ArrayList<String>();
			for (CTabFolder folder : controls(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), CTabFolder.class))
				for (CTabItem item : folder.getItems())
					texts.add(item.getText());
			return texts;
		});
	}

	/** The controls of the type under c; called on the SWT thread. */
	public static <T extends Control> List<T> controls(Control c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				found.addAll(controls(child, type));
		return found;
	}
}
