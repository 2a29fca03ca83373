/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.util;

import com.tallarix.swingbean.chooser.IFileChooserParameter;
import com.tallarix.swingbean.chooser.SimpleFileChooserParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Template for "Save As": {@link #doSaveAs()} asks for the target file with an SWT save dialog,
 * then for the {@link #getParams() parameters} (Boolean ones as check boxes), and hands both to
 * {@link #doSaveAs(File, Map, IProgressMonitor)}.
 */
public abstract class AbstractSaveAsHelper {

	protected abstract File getCurrentFile();

	/** The extension a chosen name without one gets, e.g. ".grid". */
	protected abstract String getCurrentExt();

	protected abstract String[] getFileTypeNames();

	/** Extensions of the dialog's filters, e.g. ".grid" (or "*.grid"). */
	protected abstract String[] getFileTypeExts();

	protected abstract String getDisplayName();

	protected abstract void doSaveAs(File file, Map<String, Object> settings, IProgressMonitor monitor);

	protected IFileChooserParameter[] getParams() {
		return new IFileChooserParameter[0];
	}

	/** Shows the dialogs (on the SWT UI thread) and saves; does nothing when the user cancels. */
	public void doSaveAs() {
		Display display = Display.getCurrent();
		if (display == null) {
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					doSaveAs();
				}
			});
			return;
		}
		Shell shell = null;
		boolean ownShell = false;
		if (PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null)
				shell = window.getShell();
		}
		if (shell == null) {
			shell = new Shell(display);
			ownShell = true;
		}
		try {
			File file = chooseFile(shell);
			if (file == null)
				return;
			Map<String, Object> settings = askParams(shell);
			if (settings == null)
				return;
			doSaveAs(file, settings, new NullProgressMonitor());
		} finally {
			if (ownShell)
				shell.dispose();
		}
	}

	private File chooseFile(Shell shell) {
		FileDialog dialog = new FileDialog(shell, SWT.SAVE);
		String name = getDisplayName();
		dialog.setText(name == null ? "Save As" : "Save " + name + " As");
		String[] names = getFileTypeNames();
		String[] exts = getFileTypeExts();
		if (exts != null) {
			String[] filters = new String[exts.length];
			for (int i = 0; i < exts.length; i++)
				filters[i] = exts[i].startsWith("*") ? exts[i] : exts[i].startsWith(".") ? "*" + exts[i] : "*." + exts[i];
			dialog.setFilterExtensions(filters);
		}
		if (names != null)
			dialog.setFilterNames(names);
		File current = getCurrentFile();
		if (current != null) {
			if (current.getParentFile() != null)
				dialog.setFilterPath(current.getParentFile().getAbsolutePath());
			dialog.setFileName(current.getName());
		}
		dialog.setOverwrite(true);
		String path = dialog.open();
		if (path == null)
			return null;
		File file = new File(path);
		String ext = getCurrentExt();
		if (ext != null && !ext.isEmpty() && file.getName().indexOf('.') < 0) {
			file = new File(file.getParentFile(), file.getName() + (ext.startsWith(".") ? ext : "." + ext));
			if (file.exists() && !MessageDialog.openQuestion(shell, "Confirm Save As",
					file.getName() + " already exists.\nDo you want to replace it?"))
				return null;
		}
		return file;
	}

	/** The parameter values by id, or null when the user cancels. */
	private Map<String, Object> askParams(Shell shell) {
		final Map<String, Object> settings = new LinkedHashMap<String, Object>();
		final List<SimpleFileChooserParameter> booleans = new ArrayList<SimpleFileChooserParameter>();
		IFileChooserParameter[] params = getParams();
		if (params != null)
			for (IFileChooserParameter p : params) {
				if (!(p instanceof SimpleFileChooserParameter))
					continue;
				SimpleFileChooserParameter sp = (SimpleFileChooserParameter) p;
				settings.put(sp.getId(), sp.getDefaultValue());
				if (Boolean.class.equals(sp.getType()) || boolean.class.equals(sp.getType()))
					booleans.add(sp);
			}
		if (booleans.isEmpty())
			return settings;
		final List<Button> boxes = new ArrayList<Button>();
		MessageDialog dialog = new MessageDialog(shell, "Save As", null, "Options:", MessageDialog.NONE, 0, "OK", "Cancel") {
			@Override
			protected Control createCustomArea(Composite parent) {
				Composite area = new Composite(parent, SWT.NONE);
				area.setLayout(new GridLayout(1, false));
				for (SimpleFileChooserParameter p : booleans) {
					Button box = new Button(area, SWT.CHECK);
					box.setText(p.getLabel() == null ? p.getId() : p.getLabel());
					box.setSelection(Boolean.TRUE.equals(p.getDefaultValue()));
					boxes.add(box);
				}
				return area;
			}

			@Override
			protected void buttonPressed(int buttonId) {
				for (int i = 0; i < boxes.size(); i++)
					settings.put(booleans.get(i).getId(), Boolean.valueOf(boxes.get(i).getSelection()));
				super.buttonPressed(buttonId);
			}
		};
		if (dialog.open() != 0)
			return null;
		return settings;
	}
}
