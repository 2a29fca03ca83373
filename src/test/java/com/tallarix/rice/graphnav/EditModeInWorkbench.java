/*
 * Drives the drag-mode command through the workbench's handler service and checks what it does to
 * the active part: a grid editor gets a GridGlass plus a floating shared toolbar dialog, another
 * panel gets an ElementDragGlass, and a toolbar view follows whichever editor is active. Glass,
 * dialog and view change asynchronously on the Swing and SWT threads, so every check polls with
 * waitFor instead of reading once. The @After hook closes all editors without saving, so each test
 * begins with none open. ToolbarFactory is static shared state; the view test swaps it and
 * restores it in a finally block.
 */
package com.tallarix.rice.graphnav;

import static com.tallarix.rice.graphnav.WorkbenchSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tallarix.common.graphnav.ui.ElementDragGlass;
import com.tallarix.common.graphnav.ui.GridGlass;
import com.tallarix.common.graphnav.ui.ToolbarFactory;
import com.tallarix.common.oglml.utils.IEditableStateProvider;
import com.tallarix.rice.graphnav.cmd.ElementDragModeHandler;
import com.tallarix.rice.graphnav.views.SharedSwingToolBar;
import com.tallarix.rice.graphnav.views.SharedSwingToolBarHeaderPanel;
import com.tallarix.rice.graphnav.views.ToolBarView;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.JInternalFrame;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/** In the running program: the edit (drag) mode command, and the toolbar view. */
public class EditModeInWorkbench {
	/**
	 * Each execution flips drag mode on the active part, so the tests call it in on/off pairs to
	 * leave no glass behind.
	 */
	private static final String DRAG_MODE = "com.tallarix.rice.graphnav.cmd.ElementDragMode";
	/**
	 * Id of the toolbar view; findView returns null for it once no editor is in drag mode.
	 */
	private static final String VIEW = "com.tallarix.rice.graphnav.floatingtoolbar";

	@After
	public void closeEditors() throws Exception {
		closeAllEditors();
	}

	/**
	 * Every call makes a new temp directory, so each name gives a distinct file and therefore a
	 * distinct editor.
	 */
	private static CustomPanelEditorUI openPanel(String name) throws Exception {
		return WorkbenchSupport.openPanel(write(new File(tempDir(), name), "<grid><label name=\"A label\"/></grid>"));
	}

	/**
	 * A null result is how the tests recognise that the editor is not in drag mode.
	 */
	private static GridGlass glass(CustomPanelEditorUI editor) throws Exception {
		return swing(() -> GridGlass.getGridGlass(editor.getGrid().getRootPane()));
	}

	/** The shared toolbar's dialog when it shows the editor's toolbar, else null. */
	private static Window toolbarWindow(CustomPanelEditorUI editor) throws Exception {
		SharedSwingToolBar shared = ui(() -> SharedSwingToolBar.getForPart(editor, false));
		// Null unless a shared toolbar exists, it has an active toolbar, and that toolbar's glass
		// is this editor's glass, compared by identity; only then is its window looked up.
		return shared == null || shared.getActiveToolbar() == null || shared.getActiveToolbar().getGlass() != glass(editor) ? null
				: swing(() -> {
					// The dialog is reached as the window ancestor of the button panel, and it
					// counts only while it is visible.
					Window w = SwingUtilities.getWindowAncestor(shared.getActiveToolbar().getButtonPanel());
					return w != null && w.isVisible() ? w : null;
				});
	}

	@Test
	public void dragModeTogglesTheGridGlassWithTheSharedToolbar() throws Exception {
		CustomPanelEditorUI editor = openPanel("edit.grid");
		executeCommand(DRAG_MODE);
		waitFor("the glass and its toolbar", () -> glass(editor) != null && toolbarWindow(editor) != null);
		Window toolbar = toolbarWindow(editor);
		assertEquals(1, find(toolbar, SharedSwingToolBarHeaderPanel.class).size());
		assertTrue(texts(toolbar).toString(), texts(toolbar).contains("Exit Button"));
		// Moves the dialog so that the next two toggles can prove the position survives.
		swingRun(() -> toolbar.setLocation(40, 300));

		executeCommand(DRAG_MODE);
		waitFor("no glass, no toolbar", () -> glass(editor) == null && !swing(toolbar::isVisible));
		// Turning drag mode off stores the dialog's last position in the editor; turning it on
		// again places the dialog at that same (40, 300).
		assertEquals(new Point(40, 300), editor.getSwingToolbarLocation());

		// again: the toolbar comes back where it was
		executeCommand(DRAG_MODE);
		waitFor("the glass and its toolbar", () -> glass(editor) != null && toolbarWindow(editor) != null);
		assertEquals(new Point(40, 300), swing(toolbarWindow(editor)::getLocation));
		executeCommand(DRAG_MODE);
		waitFor("no glass", () -> glass(editor) == null);
	}

	@Test
	public void otherPanelsGetTheDragGlassUnlessEditLocked() throws Exception {
		// An API editor is not a grid panel, so the command installs an ElementDragGlass on its
		// root pane instead of a GridGlass.
		JRootPane root = openApi(write(new File(tempDir(), "drag.ogscript"), "var a;")).getFrame().getRootPane();
		executeCommand(DRAG_MODE);
		waitFor("the drag glass", () -> swing(() -> root.getGlassPane() instanceof ElementDragGlass && root.getGlassPane().isVisible()));
		executeCommand(DRAG_MODE);
		waitFor("no drag glass", () -> swing(() -> !root.getGlassPane().isVisible()));

		// a part that is edit-locked refuses
		boolean[] locked = { true };
		Frame frame = new Frame();
		JInternalFrame content = new JInternalFrame();
		frame.add(content);
		// The handler finds the part through the root pane's "part" client property and asks it
		// isEditLocked.
		content.getRootPane().putClientProperty("part", new IEditableStateProvider() {
			public boolean isEditLocked() {
				return locked[0];
			}

			public void setEmbedded(boolean embedded) {
			}
		});
		// Calls the handler on the frame directly, without a workbench part; the result tells
		// whether the glass pane became an ElementDragGlass.
		Callable<Boolean> dragMode = () -> {
			new ElementDragModeHandler().runDragMode(frame);
			return content.getRootPane().getGlassPane() instanceof ElementDragGlass;
		};
		// Locked is true here, so the glass must not be installed; after unlocking, the same call
		// installs it.
		assertFalse(swing(dragMode));
		locked[0] = false;
		assertTrue(swing(dragMode));
		frame.dispose();
	}

	/** The view shows ToolBarView.ViewToolbars only (the plug-in's factory makes SharedSwingToolBar ones). */
	@Test
	public void toolBarViewShowsAndFollowsTheActiveEditorsToolbar() throws Exception {
		// Kept so the finally block can put it back; the replacement makes ViewToolbars, the only
		// kind the view shows.
		ToolbarFactory pluginFactory = ToolbarFactory.getFactory();
		ToolbarFactory.setFactory(new ToolbarFactory() {
			@Override
			public ToolBarView.ViewToolbar createToolbar(GridGlass glass) {
				ToolBarView.ViewToolbar toolbar = new ToolBarView.ViewToolbar();
				toolbar.init(glass);
				return toolbar;
			}
		});
		try {
			CustomPanelEditorUI first = openPanel("first.grid");
			executeCommand(DRAG_MODE);
			waitFor("the first glass", () -> glass(first) != null);
			CustomPanelEditorUI second = openPanel("second.grid");
			executeCommand(DRAG_MODE);
			waitFor("the second glass", () -> glass(second) != null);

			ToolBarView view = (ToolBarView) ui(() -> page().findView(VIEW));
			assertNotNull("the toolbar view", view);
			// The second editor was opened last and so is active, hence its toolbar shows first.
			waitFor("the second toolbar in the view", () -> shows(view, second));
			uiRun(() -> page().activate(first));
			waitFor("the first toolbar in the view", () -> shows(view, first));
			// The first editor is active now, so this toggle ends its drag mode only.
			executeCommand(DRAG_MODE);
			waitFor("no first glass", () -> glass(first) == null);
			uiRun(() -> page().activate(second));
			executeCommand(DRAG_MODE);
			// Once neither editor is in drag mode, the view is closed and findView returns null.
			waitFor("the view hidden", () -> glass(second) == null && ui(() -> page().findView(VIEW)) == null);
		} finally {
			ToolbarFactory.setFactory(pluginFactory);
		}
	}

	/**
	 * True only when the view's active toolbar belongs to this editor's glass and its button panel
	 * is actually showing.
	 */
	private static boolean shows(ToolBarView view, CustomPanelEditorUI editor) throws Exception {
		ToolBarView.ViewToolbar toolbar = view.getActiveToolbar();
		return toolbar != null && toolbar.getGlass() == glass(editor) && swing(() -> toolbar.getButtonPanel().isShowing());
	}
}
