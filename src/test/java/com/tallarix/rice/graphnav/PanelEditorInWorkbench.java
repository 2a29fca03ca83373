/*
 * Runs the grid panel editor inside the workbench through its whole life: open, edit, save, Save
 * As, reopen, unload and reload, close, failing saves, and the Control Grid. Files go in fresh
 * temp directories and are opened through the host's window manager as the program does; state
 * visible to the user is read back from tab texts, part names and the components' texts. Changes
 * reach the editor asynchronously, so checks poll with waitFor, and settle is used wherever queued
 * activation work must finish first. The @After hook closes every editor without saving.
 */
package com.tallarix.rice.graphnav;

import static com.tallarix.rice.graphnav.WorkbenchSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.rice.dashboardsuite.editor.EmptyEditorInput;
import com.tallarix.rice.dashboardsuite.editor.FileEditorInput;
import com.tallarix.rice.dashboardsuite.editor.IEditorRebuildListener;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IEditorPart;
import org.junit.After;
import org.junit.Test;
import org.w3c.dom.Element;

/** In the running program: the panel editor, and the Control Grid. */
public class PanelEditorInWorkbench {
	@After
	public void closeEditors() throws Exception {
		closeAllEditors();
	}

	@Test
	public void panelOpensEditsSavesSavesAsReopensUnloadsAndCloses() throws Exception {
		File dir = tempDir();
		File file = write(new File(dir, "first.grid"), "<grid><label name=\"First label\"/><button name=\"First button\"/></grid>");
		CustomPanelEditorUI editor = openPanel(file);
		assertEquals("first.grid", ui(editor::getPartName));
		assertTrue(texts(editor.getGrid()).containsAll(List.of("First label", "First button")));
		assertFalse(ui(editor::isDirty));

		// an inserted element: the panel shows it and turns dirty
		swingRun(() -> {
			GridPanel grid = editor.getGrid();
			Element added = grid.getDocument().createElement("label");
			added.setAttribute("name", "Added label");
			grid.getDocument().getDocumentElement().appendChild(added);
			grid.rebuild();
			grid.markDirty();
		});
		// A dirty editor's tab text starts with "*", so both the tab and isDirty are checked.
		waitFor("the dirty marker", () -> tabs().contains("*first.grid") && ui(editor::isDirty));
		assertTrue(texts(editor.getGrid()).contains("Added label"));

		// Save writes the file
		ui(() -> page().saveEditor(editor, false));
		assertTrue(read(file).contains("Added label"));
		waitFor("no dirty marker", () -> tabs().contains("first.grid") && !ui(editor::isDirty));

		// Save As to a name without extension writes <name>.grid, and the editor shows it
		File second = new File(dir, "second.grid");
		// Only "second" is typed; the editor adds ".grid", which is why the wait watches
		// second.grid.
		saveAs(editor::doSaveAs, "second", second::isFile);
		waitFor("second.grid", () -> second.isFile() && "second.grid".equals(ui(editor::getPartName)));
		assertTrue(read(second).contains("Added label"));
		// After Save As the editor's input points to the new file, not the one it was opened from.
		assertEquals(second, ((FileEditorInput) ui(editor::getEditorInput)).getFile());

		// opening the open file again activates its editor
		assertTrue(openPanel(file) != editor);
		int editors = editorCount();
		// second.grid is already open, so this only activates its editor and the count stays the
		// same.
		windowManager().openEditor(second);
		waitFor("the editor of second.grid active", () -> activeEditor() == editor);
		assertEquals(editors, editorCount());

		// unloaded, the title starts with ^
		swingRun(editor::unload);
		waitFor("the unloaded title", () -> "^second.grid".equals(ui(editor::getPartName)));
		swingRun(editor::reload);
		waitFor("the title again", () -> "second.grid".equals(ui(editor::getPartName)));
		assertTrue(texts(editor.getGrid()).contains("Added label"));

		ui(() -> page().closeEditor(editor, false));
		// Once closed, the editor is no longer registered under its file.
		assertNull(ui(() -> CustomPanelEditorUI.getEditor(second)));
	}

	@Test
	public void closingAnotherPanelKeepsTheActionsRoutedAndReachesTheAllEditorListeners() throws Exception {
		File dir = tempDir();
		CustomPanelEditorUI a = openPanel(write(new File(dir, "a.grid"), "<grid/>"));
		CustomPanelEditorUI b = openPanel(write(new File(dir, "b.grid"), "<grid/>"));
		CustomPanelEditorUI c = openPanel(write(new File(dir, "c.grid"), "<grid/>"));
		List<IEditorPart> closed = new CopyOnWriteArrayList<IEditorPart>();
		IEditorRebuildListener listener = new IEditorRebuildListener() {
			public void editorRebuild(IEditorPart part) {
			}

			public void editorClosed(IEditorPart part) {
				closed.add(part);
			}
		};
		CustomPanelEditorUI.addAllEditorListener(listener);
		try {
			ui(() -> page().closeEditor(c, false));
			assertEquals(List.of(c), closed);
		} finally {
			// Removed in finally so a failing assertion cannot leave the listener attached for
			// later tests.
			CustomPanelEditorUI.removeAllEditorListener(listener);
		}
		// the panels share the editor's action bars: the active one routes Copy to itself
		uiRun(() -> page().activate(b));
		settle();
		IAction copyOfB = ui(() -> b.getEditorSite().getActionBars().getGlobalActionHandler("copy"));
		uiRun(() -> page().activate(a));
		settle();
		// The global Copy handler differs between b and a, so activation reroutes it to the active
		// panel.
		assertNotSame(copyOfB, ui(() -> a.getEditorSite().getActionBars().getGlobalActionHandler("copy")));
	}

	@Test
	public void aSaveThatCannotWriteIsShownAndLeavesThePanelDirty() throws Exception {
		// saveFails replaces the file with a folder of the same name, so writing it must fail.
		File file = write(new File(tempDir(), "gone.grid"), "<grid/>");
		CustomPanelEditorUI editor = openPanel(file);
		swingRun(() -> editor.getGrid().markDirty());
		waitFor("dirty", () -> ui(editor::isDirty));
		saveFails(editor, file);

		// a file that does not load gives an empty panel, which has no recovery handler
		File broken = write(new File(tempDir(), "broken.grid"), "<grid");
		CustomPanelEditorUI empty = openPanel(broken);
		swingRun(() -> empty.getGrid().markDirty());
		waitFor("dirty", () -> ui(empty::isDirty));
		saveFails(empty, broken);
	}

	@Test
	public void controlGridOpensOnAnEmptyInputAndIsReused() throws Exception {
		// a panel is open already
		openPanel(write(new File(tempDir(), "open.grid"), "<grid/>"));
		// A panel is already open, so the Control Grid opens as an additional editor.
		uiRun(new LaunchControlGridAction()::run);
		IEditorPart controlGrid = activeEditor();
		assertTrue(controlGrid instanceof CustomPanelEditorUI);
		assertEquals("DashBoard ControlGrid", ui(controlGrid::getTitle));
		assertTrue(controlGrid.getEditorInput() instanceof EmptyEditorInput);
		// Its panel is built asynchronously; the count is taken only after settle.
		waitFor("its empty panel", () -> ((CustomPanelEditorUI) controlGrid).getGrid() != null);
		settle();
		int editors = editorCount();

		openPanel(write(new File(tempDir(), "other.grid"), "<grid/>"));
		uiRun(new LaunchControlGridAction()::run);
		assertSame(controlGrid, activeEditor());
		// The only new editor is other.grid; the second launch reuses the Control Grid and
		// activates it.
		assertEquals(editors + 1, editorCount());
	}
}
