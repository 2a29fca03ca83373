package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.swing.AbstractElementFactory;
import com.tallarix.common.util.ContextUtils;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.system.IWindowManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;

import org.osgi.framework.ServiceReference;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Similar to label element, but binds to a list of objects to launch via the IWindowManager.
 *
 */
public class ExternalRevealElementFactory extends AbstractElementFactory {

	/**
	 * Tag to refer to the factory.
	 */
	public static final String TAG = "ext";

	/**
	 * Opens an editor for the given identifier through the IWindowManager service.
	 * @param primaryIdentifier ObjectID of the external resource.
	 * @param context StyledElementContext used to resolve the identifier.
	 * @throws OGLMLException
	 */
	public static void revealElements(String primaryIdentifier, IStyledElementContext context) throws OGLMLException {
		primaryIdentifier = StringFixerRegistry.getSingleton().fixID(primaryIdentifier, context);

		File ogdFile = null;
		// Without a bundle context or window manager service the call silently does nothing.
		if(Activator.getBundleContext() != null) {
			ServiceReference<IWindowManager> ref = Activator.getBundleContext().getServiceReference(IWindowManager.class);
			if(ref != null) {
				IWindowManager wm = Activator.getBundleContext().getService(ref);
				if(wm != null) {
					try {
						ogdFile = ContextUtils.getAsFile(context, primaryIdentifier);
						// An id that resolves to an existing file is opened as that file;
						// otherwise the raw id goes to the window manager.
						if(ogdFile != null && ogdFile.exists())
							wm.openEditor(ogdFile);
						else
							wm.openEditor(primaryIdentifier);
					} finally {
						// The service reference is always released, even if opening the editor
						// throws.
						Activator.getBundleContext().ungetService(ref);
					}
				}
			}
		}
	}
	
	@Override
	public Component[] getStyledElement(final Element element, final IStyledElementContext context) throws OGLMLException {
		String nodeType = element.getNodeName().toLowerCase();
		if(!TAG.equals(nodeType))
			return null;
		
		final String labelName = StringFixerRegistry.getSingleton().fixID(element.getAttribute("name"), context);
		final String[] revealIDs = getRevealIDs(element, "objectid", context);
		if(revealIDs == null)
			return null;
		
		// buttontype="label" gives a clickable label that reacts on press; any other value gives a
		// JButton.
		if("label".equals(element.getAttribute("buttontype"))) {
			final JLabel button = new JLabel(labelName);
			button.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent event) {
					// A press that started a drag does not launch anything.
					if(Boolean.TRUE.equals(button.getClientProperty("dragStart")))
						return;
					try {
						for(String id : revealIDs) {
							// Blank entries, as from "a;;b", are skipped.
							if(id.trim().length() > 0) {
								revealElements(id, context);
							}
						}
					} catch(OGLMLException ex) {}
				};
			});
			
			fixComponentStyle(element, context, button);
			return new Component[] {button};
		}
		
		final JButton button = new JButton(labelName);
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if(Boolean.TRUE.equals(button.getClientProperty("dragStart")))
					return;
				try {
					for(String id : revealIDs) {
						if(id.trim().length() > 0) {
							revealElements(id, context);
						}
					}
				} catch(OGLMLException ex) {}
			}
		});
		
		fixComponentStyle(element, context, button);
		return new Component[] {button};
	}
	
	/**
	 * Given an element as well as an attribute name, grab the referenced IDs from the element.
	 * @param element The element to grab the IDs from.
	 * @param attributeName Name of the attribute to grab IDs from.
	 * @param context StyledElementContext used to resolve the IDs.
	 * @return String[] containing referenced IDs.
	 */
	public static String[] getRevealIDs(Element element, String attributeName, IStyledElementContext context) {
		String[] revealIDs = null;
		// An attribute holds ids split on ';', so "a;b" gives two; without it, each child element
		// of that name supplies one id from its text.
		if(element.hasAttribute(attributeName)) {
			revealIDs = StringFixerRegistry.getSingleton().fixID(element.getAttribute(attributeName), context).split("[;]");
		} else {
			NodeList nl = element.getElementsByTagName(attributeName);
			if(nl != null) {
				revealIDs = new String[nl.getLength()];
				for(int i=0;i<revealIDs.length;i++) {
					revealIDs[i] = StringFixerRegistry.getSingleton().fixID(nl.item(i).getTextContent(), context);
				}
			}
		}
		// Null instead of an empty array tells callers there is nothing to bind.
		if(revealIDs == null || revealIDs.length == 0)
			return null;
		return revealIDs;
	}
}
