package com.tallarix.rice.graphnav.extendedtags.licensedcomponent;

import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.IStyledElementFactory;
import com.tallarix.common.oglml.elementfactories.OGLMLContainerWorkQueue;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;
import com.tallarix.keys.core.model.LicenseDescriptor;
import com.tallarix.keys.core.util.RKUtils;
import com.tallarix.licensing.License;
import com.tallarix.licensing.LicensingManager;

import java.awt.Component;
import java.util.Date;

import javax.swing.SwingWorker;

import org.w3c.dom.Element;

/**
 * This is the element factory class for the licensed component extended GraphNav
 * tag.
 * 
 */
public class LicensedComponentElementFactory implements IStyledElementFactory<Component> {

	/** The string fixer registry. */
	private static final StringFixerRegistry stringFixerRegistry = StringFixerRegistry.getSingleton();

	/** The name of the attribute that will hold the Feature ID data. */
	private static final String ELEMENT_ATTRIBUTE_FEATURE_ID = "featureid";

	/** The name of the attribute that will hold the feature name which corresponds to 
	 *  the identifier specified in the attribute ELEMENT_ATTRIBUTE_FEATURE_ID.
	 */
	private static final String ELEMENT_ATTRIBUTE_FEATURE_NAME = "feature";

	/** The name of the attribute that will hold the company name of the feature. */
	private static final String ELEMENT_ATTRIBUTE_COMPANY_NAME = "company";

	/** The name of the attribute that holds the name of the product 
	 *  specified by this feature(s). */
	private static final String ELEMENT_ATTRIBUTE_PRODUCT_NAME = "product";

	/** The name of the attribute that will hold the Feature Description data. */
	private static final String ELEMENT_ATTRIBUTE_DESCRIPTION = "description";

	/** The name of the attribute that will hold the Feature Version data. */
	public static final String ELEMENT_ATTRIBUTE_VERSION = "version";

	/** This string is the tag name. */
	public static final String TAG_NAME = "licensed";

	/**
	 * Returns an empty array when the element, the context or the featureid attribute is missing;
	 * otherwise one placeholder panel whose content is filled in later by a background worker.
	 */
	@Override
	public Component[] getStyledElement(final Element element, final IStyledElementContext<Component> context)
			throws OGLMLException {
		// The array that will hold the components returned by this method call.
		Component[] components = {};
		
		// If the element and styled element context are not null and the
		// element has a feature id then
		if (element != null && context != null && element.hasAttribute(ELEMENT_ATTRIBUTE_FEATURE_ID)) {
			// Get the name (and id if there is one) for this license attempt.
			final String featureName = getFeatureName(element, context);
			// Can throw NumberFormatException if the attribute has no digits at all, which escapes
			// this method before the work queue is paused.
			final long featureID = getFeatureID(element, context);

			// Create the empty component that will act as a place holder until the license is verified.
			final LicensedComponentElementPanel licensedComponentElementPanel = new LicensedComponentElementPanel(
					featureName);
			
			// Assign the component(s) to be returned.
			components = new Component[] { licensedComponentElementPanel };
			
			// Pause the context workqueue.
			OGLMLContainerWorkQueue.pauseExecution(context);

			// Start the licensing process.
			initSwingWorker(element, context, licensedComponentElementPanel, featureID);
		}

		return components;
	}

	/**
	 * Starts a new instance of licensing Swing worker. The Swing worker is used to request a
	 * license for the given feature id and then add the appropriate
	 * component(s) to the LicenseComponentElementPanel depending on
	 * whether or not the license was approved or not.
	 *
	 * @param element The element holding the licensed component data.
	 * @param context The element context.
	 * @param licensedComponentElementPanel The actual empty component to be added
	 *        to the Swing GUI which represents the component that will be added
	 *        once the Swing worker finishes processing. Until the Swing worker is
	 *        finished the given licensedComponentElementPanel will be left blank.
	 * @param featureID The feature ID.
	 */
	private void initSwingWorker(final Element element, final IStyledElementContext<Component> context,
			final LicensedComponentElementPanel licensedComponentElementPanel, final long featureID) {
		// Start the licensing process which will add the components/elements to
		// the component/container once the required licensing and element
		// processing has occurred.
		final SwingWorker<Void, Void> swingWorker = new SwingWorker<Void, Void>() {

			// Runs off the event dispatch thread so the wait for licensing does not freeze the UI.
			@Override
			protected Void doInBackground() {

				// First check for a valid licensing call by waiting for
				// Licensing Manager to initialize and then issue a checkout request.
				final LicenseDescriptor licenseDescriptor = createLicenseDescriptor(element, context, featureID);

				// Created even when the descriptor is null; its constructor registers it with the
				// context for cleanup.
				final LicenseObserver licenseObserver = new LicenseObserver(context, licensedComponentElementPanel);
				// Blocks this background thread until the licensing manager has initialized, which
				// is why the checkout runs off the event thread.
				final boolean licenseCheckoutSuccess = checkoutLicense(featureID, licenseObserver, licenseDescriptor);

				// Queue up the parsing and creation of the children of the
				// current component.
				queueOGLMLProcessing(element, context, licensedComponentElementPanel, licenseCheckoutSuccess);

				// Processing is only queued here, so the panel is filled when the work queue runs
				// it, not when this method returns.
				return null;
			}

			// The queue paused in getStyledElement stays paused until this runs; without it the
			// context's queued work would never continue. done() runs after doInBackground whether
			// or not it threw.
			@Override
			protected void done() {
				// Resume the rendering context.
				OGLMLContainerWorkQueue.resumeExecution(context);
			}
		};
		// Each call starts a separate worker, so several licensed tags check out concurrently.
		swingWorker.execute();
	}

	/**
	 * Queues the necessary work to parse and create the element that is to be
	 * added to the given licensed component parent component pane.
	 *
	 * @param element The element holding the licensed component data.
	 * @param context The element context.
	 * @param licensedComponentElementPanel The actual empty component to be added
	 *        to the Swing GUI which represents the component that will be added
	 *        once the Swing worker finishes processing. Until the Swing worker is
	 *        finished the given licensedComponentElementPanel will be left blank.
	 * @param licenseCheckoutSuccess <code>true</code> if the license checkout
	 *        was successful, <code>false</code> if it was unsuccessful or
	 *        canceled.
	 */
	private void queueOGLMLProcessing(final Element element, final IStyledElementContext<Component> context,
			final LicensedComponentElementPanel licensedComponentElementPanel, final boolean licenseCheckoutSuccess) {
		// Builds the panel's children on the context's work queue so they are created in order
		// with other OGLML work.
		final OGLMLContainerWorkQueue.OGLMLWork queuedOGLMLProcessingWork = new OGLMLContainerWorkQueue.OGLMLWork() {

			@Override
			public void run() {
				licensedComponentElementPanel.processLicensedComponentElement(element, context, licenseCheckoutSuccess);
			}
		};

		// In a blocking build the work runs immediately on this background thread instead of
		// waiting on a queue that is paused until this worker finishes.
		if (!OGLMLContainerWorkQueue.isBlockingBuild(context)) {
			// Queue the OGLML parsing work on the context work queue.
			OGLMLContainerWorkQueue.invokeLast(context, queuedOGLMLProcessingWork);
		} else {
			// Runs on the worker thread, not the event dispatch thread.
			queuedOGLMLProcessingWork.run();
		}

	}

	/**
	 * Checks out a license for the given feature identifier.
	 *
	 * @param featureID The feature identifier.
	 * @param licenseObserver The license observer.
	 * @param licenseDescriptor The license descriptor.
	 * @return <code>true</code> if a license was checked out successfully,
	 *         <code>false</code> otherwise.
	 */
	private boolean checkoutLicense(final long featureID, final LicenseObserver licenseObserver,
			final LicenseDescriptor licenseDescriptor) {
		// Defaults to unlicensed, so a missing observer shows the unlicensed content.
		boolean licenseCheckoutSuccess = false;
		if (licenseObserver == null) {
			return licenseCheckoutSuccess;
		}

		// Wait for the licensing manager to initialize.
		final LicensingManager licensingManager = LicensingManager.getDefault();
		// Checkout before initialization would not see the installed licenses, so this waits,
		// possibly for a long time.
		licensingManager.waitForInitialization();

		// Checkout the corresponding license.
		final License license = licensingManager.checkout(featureID, licenseObserver, licenseDescriptor);

		// Set the license checkout result based on the validity of this
		// license.
		licenseCheckoutSuccess = license.isValidLicense();
		// A later change of validity is reported through the observer, which rebuilds the panel,
		// not through this return value.
		return licenseCheckoutSuccess;
	}

	/**
	 * Creates a new LicenseDescriptor instance for the given parameters.
	 *
	 * @param element
	 *            The element that will be processed.
	 * @param context
	 *            The context associated with this element factory.
	 *
	 * @param featureID
	 *            The full feature ID.
	 * @return The LicenseDescriptor object, or <code>null</code> if the
	 *         feature ID could not be split into its three parts.
	 */
	LicenseDescriptor createLicenseDescriptor(final Element element,
			final IStyledElementContext<Component> context, final long featureID) {
		// The license descriptor.
		LicenseDescriptor descriptor = null;

		// Only bother to build a descriptor if there is a valid feature ID.
		final int[] splitFullFeatureID = RKUtils.splitFullFeatureID(featureID);
		// The full ID must split into exactly company, product and part; otherwise null is
		// returned and the checkout receives a null descriptor.
		if (splitFullFeatureID != null && splitFullFeatureID.length == 3) {
			// Split the full feature ID into its three parts.
			final int companyID = splitFullFeatureID[0];
			final int productID = splitFullFeatureID[1];
			final int partID = splitFullFeatureID[2];

			// Get the company name, product name, feature name and feature
			// description.
			final String companyName = getFeatureCompanyName(element, context);
			final String productName = getFeatureProductName(element, context);
			final String partName = getFeatureName(element, context);
			final String description = getFeatureDescription(element, context);
			// Falls back to 1.0 when the attribute is absent or cannot be parsed.
			final double version = getFeatureVersion(element, context);

			// The date issued, set with the issued date for the license
			final Date date = new Date();

			// No flavors are set, so all flavor entries are false.
			final boolean[] flavors = new boolean[(int) Math.pow(2, 3)];

			// Create the license descriptor for a feature id from the elements attributes.
			descriptor = new LicenseDescriptor(companyID, companyName, productID, productName, partID, partName, description,
					version, date, flavors);
		}

		// Null when the feature ID could not be split.
		return descriptor;
	}

	/**
	 * Gets the feature version attribute value.
	 * 
	 * @param element - the element.
	 * @param context - the element context.
	 * @return the feature version value that will be poperly formatted
	 *         or 1.0 if the attribute isn't there.
	 */
	private double getFeatureVersion(final Element element, final IStyledElementContext<Component> context) {
		// The version string is passed through the string fixer, so context variables in it are
		// resolved first.
		final String versionString = element.hasAttribute(ELEMENT_ATTRIBUTE_VERSION)
				? stringFixerRegistry.fixID(element.getAttribute(ELEMENT_ATTRIBUTE_VERSION), context)
				: "1.0";

		try {
			// Only the major and minor parts are kept: "2.3.7" becomes 2.3, and "4" becomes "4.0",
			// i.e. 4.0.
			final String[] numbers = versionString.split("\\.");
			if (numbers.length > 1) {
				final String versionAsDouble = numbers[0] + "." + numbers[1];
				return Double.parseDouble(versionAsDouble);
			} else {
				final String versionAsDouble = versionString + ".0";
				return Double.parseDouble(versionAsDouble);
			}
		} catch (final Exception e) {
			// Any malformed text, such as "a.b", yields 1.0 rather than failing the whole tag.
			return 1.0;
		}
	}

	/**
	 * returns the feature id for this element.
	 * 
	 * @param element
	 *            The element that will be processed.
	 * @param context
	 *            The context associated with this element factory.
	 * @return The feature id.
	 */
	private long getFeatureID(final Element element, final IStyledElementContext<Component> context) {
		// Stays -1 only when the attribute is absent or the fixer returns null.
		long featureID = -1;

		// Get the feature id.
		if (element.hasAttribute(ELEMENT_ATTRIBUTE_FEATURE_ID)) {
			final String fixedID = stringFixerRegistry.fixID(element.getAttribute(ELEMENT_ATTRIBUTE_FEATURE_ID),
					context);
			if (fixedID != null) {
				// Strips every non-digit, so "12-345" becomes 12345; an ID with no digits leaves
				// "", which Long.parseLong rejects.
				final String cleanedID = fixedID.replaceAll("\\D*", "");
				featureID = Long.parseLong(cleanedID);
			}
		}

		return featureID;
	}

	/**
	 * returns the feature name for this element.
	 * 
	 * @param element
	 *            The element that will be processed.
	 * @param context
	 *            The context associated with this element factory.
	 * @return The feature name.
	 */
	private String getFeatureName(final Element element, final IStyledElementContext<Component> context) {
		// Falls back to a generic name shown in the default unlicensed message.
		return element.hasAttribute(ELEMENT_ATTRIBUTE_FEATURE_NAME)
				? stringFixerRegistry.fixID(element.getAttribute(ELEMENT_ATTRIBUTE_FEATURE_NAME), context)
				: "Licensed Feature";
	}

	/**
	 * Returns the feature company name.
	 * 
	 * @param element
	 *            The element that will be processed.
	 * @param context
	 *            The context associated with this element factory.
	 * @return The company name.
	 */
	private String getFeatureCompanyName(final Element element, final IStyledElementContext<Component> context) {
		return element.hasAttribute(ELEMENT_ATTRIBUTE_COMPANY_NAME)
				? stringFixerRegistry.fixID(element.getAttribute(ELEMENT_ATTRIBUTE_COMPANY_NAME), context)
				: "Acme Broadcast";
	}

	/**
	 * Returns the feature product name.
	 * 
	 * @param element
	 *            The element that will be processed.
	 * @param context
	 *            The context associated with this element factory.
	 * @return the product name.
	 */
	private String getFeatureProductName(final Element element, final IStyledElementContext<Component> context) {
		return element.hasAttribute(ELEMENT_ATTRIBUTE_PRODUCT_NAME)
				? stringFixerRegistry.fixID(element.getAttribute(ELEMENT_ATTRIBUTE_PRODUCT_NAME), context)
				: "DashBoard CustomPanels";
	}

	/**
	 * Returns the feature description.
	 * 
	 * @param element
	 *            The element that will be processed.
	 * @param context
	 *            The context associated with this element factory.
	 * @return The feature description.
	 */
	private String getFeatureDescription(final Element element, final IStyledElementContext<Component> context) {
		return element.hasAttribute(ELEMENT_ATTRIBUTE_DESCRIPTION)
				? stringFixerRegistry.fixID(element.getAttribute(ELEMENT_ATTRIBUTE_DESCRIPTION), context)
				: "No description available.";
	}
}
