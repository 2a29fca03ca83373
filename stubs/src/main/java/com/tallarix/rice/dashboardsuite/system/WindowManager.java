/* Stand-in for the maker's host program (see README, "Stand-ins"): plain, with only what the plug-in and the host example need. */
package com.tallarix.rice.dashboardsuite.system;

import com.tallarix.rice.dashboardsuite.editor.IEditableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.dashboardsuite.util.FileExtensionHandlerRegistry;
import com.tallarix.rice.dashboardsuite.util.IFileExtensionHandler;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;
import java.io.File;

import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * The program's {@link IWindowManager}: works on the active workbench page, on the SWT thread
 * (calls from other threads, e.g. Swing's, are posted there).
 */
public class WindowManager implements IWindowManager {
	/** The view that is the program's navigation bar. */
	public static final String NAVIGATION_BAR_VIEW_ID = "com.tallarix.rice.dashboardsuite.navigationBar";

	private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

	@Override
	public void openEditor(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		final IFileExtensionHandler handler = dot < 0 ? null
				: FileExtensionHandlerRegistry.getDefault().getListener(name.substring(dot + 1));
		if (handler == null) {
			System.err.println("No handler opens " + file);
			return;
		}
		final String path = file.getAbsolutePath();
		onUIThread(() -> {
			try {
				if (!handler.openFile(path))
					System.err.println("Could not open " + path);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		});
	}

	@Override
	public void openEditor(String id) {
		IIdentifiableObject object = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry()
				.findIdentifiableObject(id);
		final IEditableObject editable = object == null ? null : editable(object);
		if (editable == null || !editable.isEditorEnabled()) {
			System.err.println("No editor for the object " + id);
			return;
		}
		onUIThread(() -> {
			IWorkbenchPage page = activePage();
			if (page == null)
				return;
			try {
				page.openEditor(editable.getEditorInput(), editable.getEditorID());
			} catch (PartInitException e) {
				e.printStackTrace();
			}
		});
	}

	private static IEditableObject editable(IIdentifiableObject object) {
		IEditableObject editable = Adapters.adapt(object, IEditableObject.class);
		return editable != null ? editable : Adapters.adapt(object.getObject(), IEditableObject.class);
	}

	@Override
	public void closeEditor(Component component) {
		final IEditorPart editor = findEditor(component);
		if (editor == null)
			return;
		onUIThread(() -> {
			IWorkbenchPage page = editor.getSite().getPage();
			if (page != null)
				page.closeEditor(editor, true);
		});
	}

	/**
	 * The editor holding the component: editors put themselves on their Swing root pane as the
	 * client property "part"; root panes are searched outwards.
	 */
	public static IEditorPart findEditor(Component component) {
		for (JRootPane root = SwingUtilities.getRootPane(component); root != null;
				root = SwingUtilities.getRootPane(root.getParent())) {
			Object part = root.getClientProperty("part");
			if (part instanceof IEditorPart)
				return (IEditorPart) part;
		}
		return null;
	}

	@Override
	public void setNavigationBarVisible(final boolean visible) {
		onUIThread(() -> {
			IWorkbenchPage page = activePage();
			if (page == null)
				return;
			IViewPart view = page.findView(NAVIGATION_BAR_VIEW_ID);
			boolean old = view != null && page.isPartVisible(view);
			try {
				if (visible)
					page.showView(NAVIGATION_BAR_VIEW_ID);
				else if (view != null)
					page.hideView(view);
			} catch (PartInitException e) {
				e.printStackTrace();
				return;
			}
			pcs.firePropertyChange(NAVIGATION_BAR_PROPERTY, old, visible);
		});
	}

	@Override
	public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
		pcs.addPropertyChangeListener(property, listener);
	}

	@Override
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		pcs.removePropertyChangeListener(listener);
		for (PropertyChangeListener l : pcs.getPropertyChangeListeners()) {
			if (l instanceof PropertyChangeListenerProxy && ((PropertyChangeListenerProxy) l).getListener() == listener)
				pcs.removePropertyChangeListener(((PropertyChangeListenerProxy) l).getPropertyName(), listener);
		}
	}

	private static IWorkbenchPage activePage() {
		if (!PlatformUI.isWorkbenchRunning())
			return null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
			window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		return window == null ? null : window.getActivePage();
	}

	/** Runs r on the SWT thread: at once when called there, else posted. */
	private static void onUIThread(Runnable r) {
		Display display = PlatformUI.isWorkbenchRunning() ? PlatformUI.getWorkbench().getDisplay() : Display.getDefault();
		if (display.getThread() == Thread.currentThread())
			r.run();
		else
			display.asyncExec(r);
	}
}
