package com.tallarix.rice.graphnav;

import static com.tallarix.rice.graphnav.WorkbenchSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallarix.common.graphnav.ui.gridpanelfilemanager.GridPanelFileHandler;

import java.io.File;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** In the running program: saving a panel in recovery mode saves its backup as a chosen file. */
public class RecoveryInWorkbench {
	@After
	public void closeEditors() throws Exception {
		closeAllEditors();
	}

	/** Opens dir/name.grid with a newer backup; the editor shows the backup. */
	private static CustomPanelEditorUI openRecovered(File dir, String name) throws Exception {
		File file = write(new File(dir, name + ".grid"), "<grid><label name=\"On disk\"/></grid>");
		File backup = write(new File(GridPanelFileHandler.getBackupFilePathname(file)), "<grid><label name=\"From backup\"/></grid>");
		assertTrue(file.setLastModified(backup.lastModified() - 60000));
		CustomPanelEditorUI editor = openPanel(file);
		assertTrue(swing(() -> editor.getGrid().getRecoveryHandler().isRecoveryMode()));
		assertTrue(texts(editor.getGrid()).contains("From backup"));
		waitFor("the dirty marker", () -> tabs().contains("*" + name + ".grid"));
		return editor;
	}

	@Test
	public void backupSavedAsANewFileWhichOpens() throws Exception {
		File dir = tempDir();
		CustomPanelEditorUI editor = openRecovered(dir, "panel");
		File backup = new File(GridPanelFileHandler.getBackupFilePathname(new File(dir, "panel.grid")));

		// Save: the panel asks for a file to save its backup as
		uiLater(() -> page().saveEditor(editor, false));
		answerFileDialog("recovered", () -> ui(() -> shell("Save As") != null));
		pressDialogButton("Save As", Map.of("Open after saving", true), "OK");

		File recovered = new File(dir, "recovered.grid");
		waitFor("the backup moved", () -> recovered.isFile() && !backup.exists());
		assertTrue(read(recovered).contains("From backup"));
		// the recovery editor shows its own file again, and the new file opened
		waitFor("the panel reloaded", () -> texts(editor.getGrid()).contains("On disk"));
		assertFalse(swing(() -> editor.getGrid().getRecoveryHandler().isRecoveryMode()));
		waitFor("recovered.grid open", () -> {
			CustomPanelEditorUI opened = ui(() -> CustomPanelEditorUI.getEditor(recovered));
			return opened != null && opened.getGrid() != null && texts(opened.getGrid()).contains("From backup");
		});
	}

	@Test
	public void backupSavedOverItsOwnFileReloadsTheEditor() throws Exception {
		File dir = tempDir();
		CustomPanelEditorUI editor = openRecovered(dir, "own");
		File file = new File(dir, "own.grid");
		int editors = editorCount();

		uiLater(() -> page().saveEditor(editor, false));
		answerFileDialog("own", () -> ui(() -> shell("Confirm Save As") != null));
		pressDialogButton("Confirm Save As", Map.of(), "Yes");
		pressDialogButton("Save As", Map.of("Open after saving", false), "OK");

		// the move replaces own.grid by deleting it first, so it is read once the backup is gone
		waitFor("the backup moved", () -> !new File(GridPanelFileHandler.getBackupFilePathname(file)).exists() && read(file).contains("From backup"));
		waitFor("the panel reloaded", () -> !swing(() -> editor.getGrid().getRecoveryHandler().isRecoveryMode()));
		assertTrue(texts(editor.getGrid()).contains("From backup"));
		waitFor("clean", () -> !ui(editor::isDirty));
		assertEquals(editors, editorCount());
	}
}
