/*
 * Drives the new-panel wizard in the running program the way a user would: it opens the wizard
 * from the new-wizard registry, fills the page's text fields, presses Finish, and checks the file
 * written and the editor opened. Every widget access goes through ui or uiRun, because SWT allows
 * widgets to be used only on their display's thread. waitFor polls for results that appear later.
 * The first test opens two wizards in turn, because the second relies on the folder the first one
 * remembered.
 */
package com.tallarix.rice.graphnav.wizards;

import static com.tallarix.rice.graphnav.WorkbenchSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tallarix.rice.graphnav.CustomPanelEditorUI;
import com.tallarix.rice.graphnav.TemplateObject;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/** In the running program: File > New > CustomPanel. */
public class NewPanelWizardInWorkbench {
	@After
	public void closeEditors() throws Exception {
		// This runs after every test, even a failed one, so the editors a test opened do not carry
		// over into the next.
		closeAllEditors();
	}

	@Test
	public void wizardCopiesTemplateOpensItRefusesExistingAndMissingAndRemembersFolder() throws Exception {
		File dir = tempDir();
		WizardDialog dialog = open();
		CustomPanelNewWizardPage page = page(dialog);
		// The templates are read from the first SWT List under the page, and exactly one entry,
		// Blank, is expected.
		assertEquals(List.of("Blank"), ui(() -> List.of(controls(page.getControl(), org.eclipse.swt.widgets.List.class).get(0).getItems())));
		assertEquals("Blank", ui(() -> page.getTemplate().toString()));
		uiRun(() -> {
			// The first check box under the page is cleared; which box that is depends on the
			// order of the controls in page.getControl().
			controls(page.getControl(), Button.class).stream().filter(b -> (b.getStyle() & SWT.CHECK) != 0).findFirst().get().setSelection(false);
			text(page, 0).setText(dir.getPath());
			text(page, 1).setText("Mine");
		});
		// Typing "Mine" shows "Mine.grid", so the page adds the extension in the file-name field
		// itself.
		assertEquals("Mine.grid", ui(() -> text(page, 1).getText()));
		// Finish is pressed by sending a Selection event to the button, not by a real click; once
		// the dialog has closed, getShell returns null.
		uiRun(() -> finish(dialog).notifyListeners(SWT.Selection, new Event()));
		waitFor("the wizard closed", () -> ui(() -> dialog.getShell() == null));
		File copy = new File(dir, "Mine.grid");
		assertTrue(copy.isFile());
		// The file's text is passed as the assertion message, so a failure shows what was actually
		// written.
		assertTrue(read(copy), read(copy).contains("<label name=\"Mine\"/>"));
		// The editor opens some time after the dialog closes, so its presence is polled.
		waitFor("the panel editor of the copy", () -> ui(() -> CustomPanelEditorUI.getEditor(copy) != null));

		// again: the last folder is shown; the same name is refused and the wizard stays open
		WizardDialog again = open();
		CustomPanelNewWizardPage page2 = page(again);
		// The folder field was filled with dir.getPath() but is expected back as the absolute
		// path.
		assertEquals(dir.getAbsolutePath(), ui(() -> text(page2, 0).getText()));
		uiRun(() -> text(page2, 1).setText("Mine"));
		assertEquals("File Mine.grid already exists", ui(page2::getErrorMessage));
		assertFalse(ui(() -> finish(again).isEnabled()));

		// a folder that is missing (and cannot be made): Finish shows the wizard's error, it stays open
		uiRun(() -> text(page2, 0).setText(new File(copy, "sub").getPath()));
		assertTrue(ui(() -> finish(again).isEnabled()));
		// The press is queued without waiting for it, because it leads to a modal Error dialog,
		// which this thread must then close.
		uiLater(() -> {
			finish(again).notifyListeners(SWT.Selection, new Event());
			return null;
		});
		waitFor("the error", () -> ui(() -> errorText().contains("Directory \"sub\" does not exist.")));
		pressDialogButton("Error", Map.of(), "OK");
		settle();
		// After OK the wizard must still be open and visible; it is then closed explicitly, since
		// it never finished.
		assertTrue(ui(() -> again.getShell() != null && again.getShell().isVisible()));
		uiRun(again::close);
	}

	@Test
	public void withSeveralObjectsSelectedTheWizardStillOffersTheTemplatesAndAName() throws Exception {
		// The selection holds two plain strings, not resources, and the page must still fill its
		// defaults.
		WizardDialog dialog = open(new StructuredSelection(new Object[] { "one", "two" }));
		CustomPanelNewWizardPage page = page(dialog);
		assertEquals("Blank", ui(() -> page.getTemplate().toString()));
		assertTrue(ui(() -> text(page, 1).getText()).startsWith("New CustomPanel"));
		uiRun(dialog::close);
		// a template type the bundle has none of: nothing, rather than a failure
		assertEquals(0, ui(() -> TemplateObject.collectTemplates("none")).length);
	}

	private static WizardDialog open() throws Exception {
		return open(StructuredSelection.EMPTY);
	}

	/** Opens the wizard as File > New does: from the new wizard registry, in a WizardDialog. */
	private static WizardDialog open(StructuredSelection selection) throws Exception {
		return ui(() -> {
			IWorkbenchWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(CustomPanelNewWizard.ID).createWizard();
			wizard.init(PlatformUI.getWorkbench(), selection);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			// Without this, open() would run the event loop on the display thread until the dialog
			// closed, and the test could not drive it.
			dialog.setBlockOnOpen(false);
			dialog.open();
			return dialog;
		});
	}

	private static CustomPanelNewWizardPage page(WizardDialog dialog) throws Exception {
		return ui(() -> (CustomPanelNewWizardPage) dialog.getCurrentPage());
	}

	/** The page's text fields: 0 the folder, 1 the file name. */
	private static Text text(CustomPanelNewWizardPage page, int index) {
		// Fields are picked by their order among all Text controls under the page, so a Text added
		// before them would shift these indices.
		return controls(page.getControl(), Text.class).get(index);
	}

	private static Button finish(WizardDialog dialog) {
		// The button is found by its label with the mnemonic mark removed ("&Finish" becomes
		// "Finish"); if no such button exists, get() throws NoSuchElementException. Like text, it
		// does not switch threads itself.
		return controls(dialog.getShell(), Button.class).stream().filter(b -> b.getText().replace("&", "").equals("Finish")).findFirst().get();
	}

	private static String errorText() {
		StringBuilder texts = new StringBuilder();
		// This scans every shell of the display and keeps the visible ones titled Error. Each
		// label goes on its own line, so contains() finds the message among other labels.
		for (Shell s : PlatformUI.getWorkbench().getDisplay().getShells())
			if (s.isVisible() && "Error".equals(s.getText()))
				for (Label l : controls(s, Label.class))
					texts.append(l.getText()).append('\n');
		return texts.toString();
	}
}
