package com.tallarix.rice.graphnav.extendedtags.licensedcomponent;

import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The LicensedComponentElementPanel class produces the content for the licensed
 * component depending on the state of the corresponding license.
 *
 */
public class LicensedComponentElementPanel extends JPanel {

	/** The cuid needed for serialization. */
	private static final long	serialVersionUID			= 3824088097546642920L;

	/** The slf4j logger instance. */
	private static final Logger	logger						= LoggerFactory
			.getLogger(LicensedComponentElementPanel.class);

	/** The descriptor tag name. */
	public static final String	TAG_NAME_DESCRIPTOR			= "descriptor";

	/**
	 * The unlicensed tag name. The contents of this element will be the
	 * replacement content if the license cannot be verified.
	 */
	public static final String	TAG_NAME_UNLICENSED			= "unlicensed";

	/** The name of the feature. */
	private final String		featureName;

	/** The user defined unlicensed annotation. */
	private Element				unlicensedElement			= null;

	/**
	 * Constructor which sets the given component as the source of the licensed
	 * instance.
	 *
	 * @param featureName
	 *            The name of the feature.
	 *
	 */
	public LicensedComponentElementPanel(final String featureName) {
		// BorderLayout lets the single built child fill the panel through CENTER.
		this.setLayout(new BorderLayout());

		// Assign the variable.
		this.featureName = featureName;
		unlicensedElement = null;
	}


	/**
	 * This method adds the licensing-approved element.
	 *
	 * @param element
	 *            The element that will be processed.
	 * @param context
	 *            The context associated with this element factory.
	 * @param licenseVerified
	 *            The current state of the license request. This is whether the
	 *            operation passed or failed.
	 */
	public void processLicensedComponentElement(final Element element,
			final IStyledElementContext<Component> context, final boolean licenseVerified) {
		// Only OGLMLException is caught, so other runtime failures propagate to the caller.
		try {
			// Get the default licensed component.
			Component processedLicenseComponentElement = getLicensedComponent(element, context);

			// If the license could not be verified then
			if (!licenseVerified) {
				// Get the unlicensed component.
				processedLicenseComponentElement = getCustomUnlicensedComponent(context);
			}

			// The licensed content is built first even when unlicensed, because that pass is what
			// records the unlicensed child element.
			if (processedLicenseComponentElement != null) {
				// Add the elements to the panel.
				this.add(processedLicenseComponentElement, BorderLayout.CENTER);
			}
		} catch (final OGLMLException ex) {
			// On failure the panel is left empty and nothing is rethrown.
			logger.error("Failed to build licensed element OGLML components.", ex);
		}
	}

	private Component getCustomUnlicensedComponent(final IStyledElementContext<Component> context)
			throws OGLMLException {

		// A custom unlicensed element that yields no component still falls back to the default red
		// label.
		Component component = null;

		// If we have a unlicensed element and a context then
		if (unlicensedElement != null && context != null) {
			component = processElementComponent(unlicensedElement, context);
		}

		if (component == null) {
			component = getDefaultUnlicensedComponent();
		}

		return component;
	}

	private Component getLicensedComponent(final Element element, final IStyledElementContext<Component> context)
			throws OGLMLException {
		// Create the necessary component to place in the licensed
		// component UI MLElement.
		Component licensedComponent = null;
		if (element != null && context != null) {
			licensedComponent = processElementComponent(element, context);
		}
		return licensedComponent;
	}

	/**
	 * Only the children are rendered; the element itself is the container tag.
	 */
	private Component processElementComponent(Element elementToProcess, IStyledElementContext<Component> context)
			throws OGLMLException {

		if (elementToProcess != null && context != null) {
			final NodeList childNodeList = elementToProcess.getChildNodes();
			return processChildNodes(context, childNodeList);
		}

		return null;
	}

	private Component processChildNodes(final IStyledElementContext<Component> context, NodeList childNodeList)
			throws OGLMLException {
		// If the child nodes are null then just return null.
		if (childNodeList == null) {
			return null;
		}

		Component component = null;

		for (int i = 0; i < childNodeList.getLength(); i++) {
			final Node childNode = childNodeList.item(i);

			if (childNode instanceof Element) {
				final Element childElement = (Element) childNode;
				final String tagName = childElement.getTagName();

				final boolean skip = isSkippedElement(tagName);

				// Only the first renderable child becomes the component; later ones are ignored.
				if (!skip && component == null) {
					// If the element is not a descriptor or unlicensed
					// element and we haven't created a component yet then
					// create the component for the child element.
					component = getComponent(childElement, context);
				} else if (TAG_NAME_UNLICENSED.equals(tagName) && unlicensedElement == null) {
					// Only the first unlicensed child is kept; duplicates are ignored.
					unlicensedElement = childElement;
				}

				// If we have a component and unlicensed element then
				if (component != null && unlicensedElement != null) {
					// We can break out of the loop since there is nothing more
					// to do.
					return component;
				}
			}
		}

		// Can be null when every child was skipped or produced nothing.
		return component;
	}

	private boolean isSkippedElement(final String tagName) {
		// A null tag name counts as renderable.
		if (tagName == null) {
			return false;
		}

		// If this element is a descriptor or unlicensed element then
		if (tagName.equals(TAG_NAME_DESCRIPTOR) || tagName.equals(TAG_NAME_UNLICENSED)) {
			// Skip processing of this tag.
			return true;
		}

		return false;
	}

	private Component getComponent(final Element element, final IStyledElementContext<Component> context)
			throws OGLMLException {

		// Uses the context's general factory, so nested tags, including nested licensed tags, are
		// built recursively.
		final Component[] components = context.getOglmlElementFactory().getStyledElement(element, context);

		if (components != null && components.length > 0) {
			// Only the first of several returned components is used.
			return components[0];
		}

		return null;
	}

	private Component getDefaultUnlicensedComponent() {
		final String errorMessage = String.format(
				"Unable to checkout license for %s. Please verify license information and try again.",
				featureName);

		// Add some style to the label.
		String fullMessageCaution = "<html><body style=\"text-align: justify;  text-justify: inter-word;\">%s</body></html>";
		// Wrapped in HTML so the JLabel wraps long text instead of clipping it.
		fullMessageCaution = String.format(fullMessageCaution, errorMessage);

		final JLabel result = new JLabel(fullMessageCaution, SwingConstants.CENTER);
		result.setForeground(Color.RED);

		return result;
	}
}
