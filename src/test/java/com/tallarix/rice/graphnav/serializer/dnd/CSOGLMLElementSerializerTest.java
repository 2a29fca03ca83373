/*
 * Simulates dropping a product's ConnectionSettings onto a GridPanel in edit mode and checks the
 * element CSOGLMLElementSerializer adds to the panel's document. drop hands a Transferable
 * straight to the glass pane's DropTarget, lets the test pick options in the "Insert dropped
 * object" dialog, presses OK, waits until the dialog is gone and the Swing queue has drained, and
 * returns the last child of the document root. Here a product with a grid file is offered an
 * embedded editor and a summary, while one without is offered only the status dot. Serializing
 * directly, without the dialog, gives a summary editor.
 */
package com.tallarix.rice.graphnav.serializer.dnd;

import static com.tallarix.rice.graphnav.EditModeSupport.*;
import static org.junit.Assert.*;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.graphnav.ui.ISelectionAcceptor;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.rice.graphnav.treeobj.GridTreeObject;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** A product (its ConnectionSettings) dropped onto a panel in edit mode. */
public class CSOGLMLElementSerializerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private GridPanel panel;

	@Before
	public void setUp() throws Exception {
		register();
		panel = editPanel(write(tmp.newFile("Studio.grid"), "<abs/>"));
	}


	/** Drops the product on the glass and answers the import dialog with OK; the element added. */
	private Element drop(ConnectionSettings product, Consumer<JDialog> answer) throws Exception {
		// The flavor's class is ConnectionSettings; the Transferable supports only this flavor.
		DataFlavor flavor = new DataFlavor(ConnectionSettings.class, "product");
		Transferable transfer = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { flavor };
			}

			public boolean isDataFlavorSupported(DataFlavor f) {
				return flavor.equals(f);
			}

			public Object getTransferData(DataFlavor f) {
				// Returns the product for any flavor asked, since only one is offered.
				return product;
			}
		};
		// The drop goes to the glass pane's target, which handles drops while in edit mode.
		DropTarget target = glass(panel).getDropTarget();
		// The drop runs on the Swing thread, and the test waits on its result before looking for
		// the dialog.
		onEdt(() -> target.drop(new DropTargetDropEvent(target.getDropTargetContext(), new Point(5, 5),
				DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
			@Override
			public Transferable getTransferable() {
				return transfer;
			}
		})).get();
		JDialog d = dialog("Insert dropped object");
		// The answer runs on the Swing thread, so it selects the dialog's buttons there.
		onEdt(() -> answer.accept(d)).get();
		click(d, "OK");
		// Polls every 20 ms with no time limit until OK has closed the dialog.
		while (d.isShowing())
			Thread.sleep(20);
		// Drains events queued by OK, such as inserting the element, before the document is read.
		SwingUtilities.invokeAndWait(() -> {
		});
		// Relies on the inserted element being appended as the root's last child.
		return (Element) panel.getDocument().getDocumentElement().getLastChild();
	}

	@Test
	public void droppedPanelProductBecomesAnEmbeddedEditor() throws Exception {
		ConnectionSettings product = settings("node-id", "dropped-camera", "node-name", "Camera panel", "file",
				write(tmp.newFile("Camera.grid"), "<abs><label name=\"Camera 1\"/></abs>").getPath());
		// Only its creation matters; the reference is not kept.
		new GridTreeObject(product);

		Element editor = drop(product, d -> {
			assertNotNull(button(d, "Device Summary"));
			button(d, "Embedded Editor").setSelected(true);
		});
		assertEquals("editor", editor.getTagName());
		assertEquals("dropped-camera", editor.getAttribute("objectid"));
		assertEquals("true", editor.getAttribute("widgetroot"));
		assertFalse(editor.hasAttribute("template"));
		assertTrue(panel.isDirty());
		// The first GridPanel found inside the panel is the embedded editor, showing Camera.grid's
		// label.
		GridPanel embedded = find(panel, GridPanel.class, p -> true);
		assertEquals("Camera 1", ((JLabel) embedded.getComponent(0)).getText());

		// A second drop on the same panel; its element is now the last child.
		Element summary = drop(product, d -> button(d, "Device Summary").setSelected(true));
		assertEquals("summary", summary.getAttribute("template"));
	}

	@Test
	public void productWithoutEmbeddedEditorOnlyOffersTheStatusDot() throws Exception {
		// The product has no file, so the dialog has no editor choices and Status Dot is selected
		// already.
		Element status = drop(settings("node-id", "dropped-router", "node-name", "Router"), d -> {
			assertNull(button(d, "Device Summary"));
			assertNull(button(d, "Embedded Editor"));
			assertTrue(button(d, "Status Dot").isSelected());
			button(d, "Show Label").setSelected(true);
		});
		assertEquals("statuscombo", status.getTagName());
		// The status element gets grid="false" and its name from node-name; its first child, a
		// treeElement, carries the node id and the name again.
		assertEquals("false", status.getAttribute("grid"));
		assertEquals("Router", status.getAttribute("name"));
		Element tree = (Element) status.getFirstChild();
		assertEquals("treeElement", tree.getTagName());
		assertEquals("dropped-router", tree.getAttribute("objectid"));
		assertEquals("Router", tree.getAttribute("name"));
	}

	@Test
	public void productSerializedBeforeTheOptionsAreBuiltBecomesASummaryEditor() {
		// Supplies only the document; the context and the target element are null.
		ISelectionAcceptor target = new ISelectionAcceptor() {
			public Document getDocument() {
				return panel.getDocument();
			}

			public IStyledElementContext<Component> getContext() {
				return null;
			}

			public Element getTargetElement() {
				return null;
			}
		};
		// Called directly with null for the first and third arguments, so no dialog or option list
		// is built, and the result is a summary editor.
		Element early = new CSOGLMLElementSerializer().serializeDroppedObject(null, target, null,
				settings("node-id", "dropped-early", "node-name", "Early"));
		assertEquals("editor", early.getTagName());
		assertEquals("summary", early.getAttribute("template"));
	}
}
