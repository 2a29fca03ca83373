package com.tallarix.rice.graphnav;

import static com.tallarix.rice.graphnav.WorkbenchSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallarix.rice.dashboardsuite.util.FileExtensionHandlerRegistry;
import com.tallarix.rice.dashboardsuite.util.IFileExtensionHandler;

import java.io.File;

import javax.swing.text.JTextComponent;

import org.eclipse.jface.resource.ImageDescriptor;
import org.junit.After;
import org.junit.Test;

/** In the running program: API scripts and widget descriptors in the API editor. */
public class ApiEditorInWorkbench {
	@After
	public void closeEditors() throws Exception {
		closeAllEditors();
	}

	@Test
	public void scriptOpensEditsSavesAndSavesAs() throws Exception {
		checkEditor("api.ogscript", "var x = 1;", "document_16.png", ".ogscript");
	}

	@Test
	public void widgetDescriptorOpensEditsSavesAndSavesAs() throws Exception {
		checkEditor("widget.widgetdescriptor", "<widget/>", "lego_piece_16.png", ".widgetdescriptor");
	}

	@Test
	public void missingFileOrFolderIsNotOpened() throws Exception {
		File dir = tempDir();
		IFileExtensionHandler handler = FileExtensionHandlerRegistry.getDefault().getListener("ogscript");
		int editors = editorCount();
		assertFalse(ui(() -> handler.openFile(new File(dir, "none.ogscript").getPath())));
		assertFalse(ui(() -> handler.openFile(dir.getPath())));
		assertEquals(editors, editorCount());
	}

	private void checkEditor(String name, String text, String icon, String extension) throws Exception {
		File dir = tempDir();
		File file = write(new File(dir, name), text);
		APIEditorUI editor = openApi(file);
		JTextComponent textArea = find(editor.getFrame().getRootPane(), JTextComponent.class).get(0);
		assertEquals(text, swing(textArea::getText));
		assertEquals(ImageDescriptor.createFromURL(GNActivator.getDefault().getBundle().getResource("icons/" + icon)),
				ui(() -> editor.getEditorInput().getImageDescriptor()));

		// an edit makes it dirty; Save writes it
		swingRun(() -> textArea.setText(text + "\n// edited"));
		waitFor("dirty", () -> ui(editor::isDirty));
		ui(() -> page().saveEditor(editor, false));
		assertEquals(text + "\n// edited", read(file));
		assertFalse(ui(editor::isDirty));

		// Save As to a name without extension keeps the editor's extension
		File copy = new File(dir, "copy" + extension);
		saveAs(editor::doSaveAs, "copy", copy::isFile);
		waitFor(copy.getName(), () -> copy.isFile() && copy.getName().equals(ui(editor::getPartName)));
		assertEquals(text + "\n// edited", read(copy));

		// with another editor in front, a second open activates the same editor
		openApi(write(new File(dir, "other" + extension), text));
		int editors = editorCount();
		windowManager().openEditor(copy);
		waitFor("the same editor active", () -> activeEditor() == editor);
		assertEquals(editors, editorCount());

		// a file that cannot be written: the user is told, the editor stays dirty
		swingRun(() -> textArea.setText(text + "\n// again"));
		waitFor("dirty again", () -> ui(editor::isDirty));
		saveFails(editor, copy);
	}
}
