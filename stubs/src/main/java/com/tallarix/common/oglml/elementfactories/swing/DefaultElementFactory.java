/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.elementfactories.swing;

import java.awt.Component;
import java.awt.FlowLayout;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.IStyledElementFactory;
import com.tallarix.common.oglml.elementfactories.OGLMLContainerWorkQueue;
import com.tallarix.common.oglml.ogscript.OGScript;
import com.tallarix.common.oglml.smartgpi.GPIService;
import com.tallarix.common.oglml.swing.context.PanelContext;
import com.tallarix.common.util.ContextUtils;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;

/**
 * Builds any panel element: through the factory set for its tag name, else as one of the built-in
 * tags (label, button, ogscript, webget, gpistatus, the containers abs and flow), else as a label saying the tag
 * is unknown. Every JComponent built is tagged with its element under the client property
 * {@link #ELEMENT_PROPERTY} (the outermost element wins), which is how the engine finds the element
 * of a component again.
 */
public class DefaultElementFactory extends AbstractElementFactory {
	/** Client property holding the element a component was built from. */
	public static final String ELEMENT_PROPERTY = "XMLElement";

	private static final DefaultElementFactory defaultFactory = new DefaultElementFactory();

	private final Map<String, IStyledElementFactory<Component>> factories = new ConcurrentHashMap<String, IStyledElementFactory<Component>>();

	public static DefaultElementFactory getDefault() {
		return defaultFactory;
	}

	public void setElementFactory(String tag, IStyledElementFactory<Component> factory) {
		factories.put(tag, factory);
	}

	/** Removes the mapping of the tag only if it still maps to this factory. */
	public void unsetElementFactory(String tag, IStyledElementFactory<Component> factory) {
		factories.remove(tag, factory);
	}

	/** The factory set for the tag; null if none (built-in tags included). */
	public IStyledElementFactory<Component> getElementFactory(String tag) {
		return factories.get(tag);
	}

	@Override
	public Component[] getStyledElement(Element element, IStyledElementContext<Component> context) throws OGLMLException {
		IStyledElementFactory<Component> factory = factories.get(element.getTagName());
		Component[] components = factory != null ? factory.getStyledElement(element, context) : buildBuiltIn(element, context);
		if (components != null)
			for (Component c : components)
				if (c instanceof JComponent)
					((JComponent) c).putClientProperty(ELEMENT_PROPERTY, element);
		return components;
	}

	private Component[] buildBuiltIn(Element element, IStyledElementContext<Component> context) throws OGLMLException {
		String tag = element.getTagName();
		JComponent c;
		switch (tag) {
		case "label":
			c = new JLabel(getText(element, context));
			break;
		case "button":
			JButton button = new JButton(getText(element, context));
			String onclick = element.getAttribute("onclick");
			button.addActionListener(e -> {
				// A press that started a drag in edit mode does not run the script.
				if (!Boolean.TRUE.equals(button.getClientProperty("dragStart")))
					OGScript.run(context, onclick, "onclick of <button> " + button.getText());
			});
			c = button;
			break;
		case "ogscript":
			// Runs once the panel (the context's container) is complete.
			String script = element.getTextContent();
			OGLMLContainerWorkQueue.invokeLast(context, () -> OGScript.run(context, script, "<ogscript>"));
			return new Component[0];
		case "webget":
			c = createWebView(element, context);
			break;
		case "gpistatus":
			c = createGPIStatus(element, context);
			break;
		case "abs":
		case "flow":
			JPanel panel = new JPanel("flow".equals(tag) ? new FlowLayout(FlowLayout.LEFT) : new ElementLayout());
			panel.setOpaque(false);
			for (Element child : getChildElements(element)) {
				Component[] built = context.getOglmlElementFactory().getStyledElement(child, context);
				if (built != null)
					for (Component b : built)
						panel.add(b);
			}
			c = panel;
			break;
		default:
			c = new JLabel("Unknown tag <" + tag + ">");
		}
		fixComponentStyle(element, context, c);
		return new Component[] { c };
	}

	/** The name attribute, else the element's text. */
	private static String getText(Element element, IStyledElementContext<Component> context) {
		String text = element.hasAttribute("name") ? element.getAttribute("name") : element.getTextContent();
		return StringFixerRegistry.getSingleton().fixID(text, context);
	}

	/** An HTML view of the page at the url attribute (relative to the panel), else of the element's text. */
	private static JComponent createWebView(Element element, IStyledElementContext<Component> context) {
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		pane.setContentType("text/html");
		pane.addHyperlinkListener(e -> {
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
				try {
					pane.setPage(e.getURL());
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		});
		String url = StringFixerRegistry.getSingleton().fixID(element.getAttribute("url"), context);
		try {
			URL page = ContextUtils.getFromPath(context, url);
			if (page != null)
				pane.setPage(page);
			else
				pane.setText(StringFixerRegistry.getSingleton().fixID(element.getTextContent(), context));
		} catch (IOException e) {
			pane.setContentType("text/plain");
			pane.setText("Cannot load " + url + ": " + e);
		}
		return new JScrollPane(pane);
	}

	/**
	 * A label showing the last GPI trigger ("trigger[:state]") that reached the panel's local GPI
	 * service or the program's global one, after its name.
	 */
	private static JComponent createGPIStatus(Element element, IStyledElementContext<Component> context) {
		String name = getText(element, context);
		JLabel label = new JLabel(name + " -");
		GPIService.GPIListener listener = e -> SwingUtilities.invokeLater(() -> label
				.setText(name + " " + e.getTriggerID() + (e.getState() != null ? ":" + e.getState() : "")));
		List<GPIService> services = new ArrayList<GPIService>();
		services.add(GPIService.getGlobalService());
		Object panel = context.getAttribute(PanelContext.PANEL_ATTRIBUTE);
		if (panel instanceof GridPanel)
			services.add(((GridPanel) panel).getLocalGPIService());
		for (GPIService service : services)
			service.addGPIListener(listener);
		context.addElementToCleanUp(() -> services.forEach(service -> service.removeGPIListener(listener)));
		return label;
	}

	/** The element's child elements, in order. */
	public static List<Element> getChildElements(Element element) {
		if (element == null)
			return Collections.emptyList();
		List<Element> children = new ArrayList<Element>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				children.add((Element) n);
		return children;
	}
}
