/*
 * Chooses which browser factory renders an OGLML browser element and keeps that choice in step
 * with preferences and late registrations. Factories sit in an EnumMap keyed by BrowserType;
 * DEFAULT is an alias copied from the preferred type, and FALLBACK is an alias for the system
 * factory. getStyledElement looks up the element's type and skips disabled factories, then tries
 * the fallback or an error panel. Whenever it could not use the requested factory, it registers an
 * update listener. When addBrowserFactory later adds that type, listeners are told on the Swing
 * event thread, so the element rebuilds with the new factory.
 */
package com.tallarix.rice.graphnav.extendedtags.browsers;

import com.tallarix.common.lnf.rice.util.integration.Platform;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.swing.AbstractElementFactory;
import com.tallarix.rice.graphnav.GNActivator;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.eclipse.jface.preference.IPreferenceStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * The central point of determining the correct {@link IStyledBrowserElementFactory}. The system and JavaFX factories are
 * registered on initialization, and further factories can be added through {@link #addBrowserFactory(BrowserType, IStyledBrowserElementFactory)}.
 * <p>
 * Factories can be disabled. If the requested factory is missing or disabled, the provider can fall back to the registered
 * fallback {@link IStyledBrowserElementFactory}.
 * <p>
 * By default, the provider uses the {@link IStyledBrowserElementFactory} retrieved from preferences.
 * 
 * @see IStyledBrowserElementFactory
 */
public class BrowserElementFactoryProvider extends AbstractElementFactory {
     /**
      * An enumeration representing the current types of {@link IStyledBrowserElementFactory}s available.
      */
     public enum BrowserType {
          /**
           * DEFAULT and FALLBACK name no browser of their own; they are keys whose map entries
           * point at one of the concrete factories.
           */
          DEFAULT, FALLBACK, CHROMIUM, SYSTEM, JAVAFX;

          /**
           * Retrieves the {@link BrowserType} that matches the given {@link String} given.
           * 
           * @param typeName the {@link String} representation of the {@link BrowserType} to return, compared without regard to
           * case.
           * @return the {@link BrowserType} matching the given {@link String}, or <code>null</code> if none matches.
           */
          public static BrowserType getBrowserType(String typeName) {
               // Matching upper-cases the argument and compares it to the constant name, so
               // "javaFx" gives JAVAFX and "edge" gives null; the argument must not be null, since
               // toUpperCase is called on it.
               for (BrowserType type : values()) {
                    if (type.toString().equals(typeName.toUpperCase())) {
                         return type;
                    }
               }
               return null;
          }
     }

     /** The logger associated with this class. */
     private static Logger logger = LoggerFactory.getLogger(BrowserElementFactoryProvider.class);
     /** The {@link BrowserElementFactoryProvider} instance for this plug-in. */
     private static BrowserElementFactoryProvider instance;
     /** The OGLML attribute that specifies the type of browser to use. */
     private static final String BROWSER_TYPE_ATTRIBUTE = "type";
     /** The OGLML attribute that specifies if a fallback browser should be used in the case of errors. */
     private static final String FALLBACK_ATTRIBUTE = "fallback";

     /**
      * Gets the {@link BrowserElementFactoryProvider} for this plug-in.
      * 
      * @return the {@link BrowserElementFactoryProvider} for this plug-in.
      */
     public static BrowserElementFactoryProvider getInstance() {
          // The instance is created on first use, and init runs before it is returned, so callers
          // always see SYSTEM, FALLBACK and JAVAFX already mapped.
          if (instance == null) {
               instance = new BrowserElementFactoryProvider();
               instance.init();
          }
          return instance;
     }

     /**
      * Resets the instance of the {@link BrowserElementFactoryProvider}.
      */
     static void resetInstance() {
          // Clearing the field first forces getInstance to build and initialise a fresh provider,
          // with a new factory map and an empty listener list.
          instance = null;
          instance = getInstance();
     }

     /** The preferences for the GN plug-in. */
     private final IPreferenceStore preferences = GNActivator.getDefault().getPreferenceStore();
     /** A map containing the browser factories for each browser type. */
     private final Map<BrowserType, IStyledBrowserElementFactory<java.awt.Component>> browserFactories = new EnumMap<>(BrowserType.class);
     /** The listeners notified when a browser factory is added. */
     private final CopyOnWriteArrayList<IBrowserElementFactoryUpdateListener> updateListeners = new CopyOnWriteArrayList<>();

     /**
      * Instantiates a new {@link BrowserElementFactoryProvider}.
      */
     private BrowserElementFactoryProvider() {
     }

     /**
      * Initializes this {@link BrowserElementFactoryProvider}.
      */
     private void init() {
          // When Platform.isWin32() holds, BrowserInProcess serves as the system browser;
          // otherwise BrowserStyleElementFactory does. The same instance is then stored directly
          // under FALLBACK instead of through addBrowserFactory, so no second subpage registration
          // or listener notification is scheduled for it.
          IStyledBrowserElementFactory<java.awt.Component> systemBrowserElementFactory = Platform.isWin32() ?
                    new BrowserInProcess() : new BrowserStyleElementFactory();
          // add the system browser factory. 
          addBrowserFactory(BrowserType.SYSTEM, systemBrowserElementFactory);
          //set the fallback factory.
          browserFactories.put(BrowserType.FALLBACK, systemBrowserElementFactory);
          //add the JavaFX factory.
          IStyledBrowserElementFactory<java.awt.Component> javaFXBrowserElementFactory = new JavaFXBrowserElementFactory();
          // Both registrations queue their default-type refresh on the Swing event thread, so
          // DEFAULT stays unmapped until those tasks run.
          addBrowserFactory(BrowserType.JAVAFX, javaFXBrowserElementFactory);
     }

     /**
      * Adds a {@link IStyledBrowserElementFactory} to this provider. The {@link IStyledBrowserElementFactory#isFactoryDisabled()}
      * method can be used to determine whether or not this {@link IStyledBrowserElementFactory} is disabled. In such cases, the
      * {@link IStyledBrowserElementFactory} will not be used, but it will still be added so that the disabled status can be
      * checked again in the future.
      * 
      * @param browserType the {@link BrowserType} to add a {@link IStyledBrowserElementFactory} for.
      * @param browserFactory the {@link IStyledBrowserElementFactory} to add to this provider.
      * @throws IllegalArgumentException if the given {@link BrowserType} is <code>null</code>, the given
      * {@link IStyledBrowserElementFactory} is <code>null</code>, or a {@link IStyledBrowserElementFactory} is already associated
      * with the given {@link BrowserType}.
      * @see #getBrowserFactory(BrowserType)
      */
     public void addBrowserFactory(BrowserType browserType, IStyledBrowserElementFactory<java.awt.Component> browserFactory) {
          // Validation happens before any change, so a rejected call leaves the map untouched; a
          // second factory for an occupied type is refused, and this includes DEFAULT once it has
          // been set from preferences.
          if (browserType == null) {
               throw new IllegalArgumentException("The browser type cannot be null.");
          }
          else if (browserFactory == null) {
               throw new IllegalArgumentException("The browser factory cannot be null.");
          }
          else if (browserFactories.containsKey(browserType)) {
               throw new IllegalArgumentException("A browser factory for the browser type " + browserType + ' ' +
                         "already exists.");
          }
          // The map changes at once, but the DEFAULT refresh, the subpage registration and the
          // component rebuilds are deferred to the Swing event thread that owns the components.
          // Lookups made in between see the new factory under its own type while DEFAULT is not
          // yet refreshed.
          browserFactories.put(browserType, browserFactory);
          //  update the default factory type (if required).
          SwingUtilities.invokeLater(() -> {
               //Update the default factory.
               updateDefaultBrowserFactory();
               //Add the factory preferences page, if one exists.
               addBrowserFactoryPreferenceSubpage(browserFactory);
               //Trigger the container tags.
               notifyUpdateListeners(browserType);
          });
     }

     /**
      * Updates the current default {@link IStyledBrowserElementFactory} using preferences.
      */
     public void updateDefaultBrowserFactory() {
          // With preference "system", the SYSTEM factory is copied under DEFAULT. With no
          // preference and no CHROMIUM factory registered, or with an unrecognised value, the
          // lookup gives null and DEFAULT keeps its earlier mapping or stays absent.
          BrowserType defaultBrowserType = retrieveDefaultBrowserTypePreference();
          IStyledBrowserElementFactory<java.awt.Component> defaultBrowserFactory = browserFactories.get(defaultBrowserType);
          if (defaultBrowserFactory != null) {
               browserFactories.put(BrowserType.DEFAULT, defaultBrowserFactory);
          }
     }

     /**
      * Retrieves the {@link BrowserType} preference set by the user.
      * 
      * @return the {@link BrowserType} preference set by the user.
      */
     private BrowserType retrieveDefaultBrowserTypePreference() {
          // A null preference store or an unset browser.default key selects CHROMIUM; a stored
          // value that names no constant yields null.
          BrowserType defaultBrowserType = null;
          //Retrieve the default value from the preferences.
          if (preferences != null && preferences.contains("browser.default")) {
               String defaultBrowserTypePref = preferences.getString("browser.default")
                         .toUpperCase();
               defaultBrowserType = BrowserType.getBrowserType(defaultBrowserTypePref);
          }
          else {
               defaultBrowserType = BrowserType.getBrowserType(BrowserType.CHROMIUM.toString());
          }
          return defaultBrowserType;
     }

     /**
      * Adds the preference subpage of the given {@link IStyledBrowserElementFactory} to the browser preferences page.
      * 
      * @param browserFactory the {@link IStyledBrowserElementFactory} to add the preference subpage of.
      */
     private void addBrowserFactoryPreferenceSubpage(IStyledBrowserElementFactory<java.awt.Component> browserFactory) {
          // Runs on the Swing event thread from addBrowserFactory; the subpage may be null, as it
          // is for every AbstractSWTStyleBrowserElementFactory, and is passed on as is.
          BrowserPreferencesPage.addBrowserPreferenceSubpage(browserFactory.getPreferenceSubpage());
     }

     /**
      * Gets the {@link IStyledBrowserElementFactory} for the given {@link BrowserType}, or <code>null</code> if the factory does
      * not exist.
      * <p>
      * If the {@link IStyledBrowserElementFactory} for the {@link BrowserType} does exist but is disabled, <code>null</code> is
      * returned.
      * 
      * @param browserType the {@link BrowserType} to get the {@link IStyledBrowserElementFactory} for.
      * @return the {@link IStyledBrowserElementFactory} registered to this provider for the given {@link BrowserType} if it
      * exists and is enabled, <code>null</code> otherwise.
      */
     IStyledBrowserElementFactory<java.awt.Component> getBrowserFactory(BrowserType browserType) {
          IStyledBrowserElementFactory<java.awt.Component> browserFactory = browserFactories.get(browserType);
          // A disabled factory stays in the map so its status can be checked again later, but
          // lookups treat it as absent. A null type, from an unrecognised type attribute, also
          // yields null, because an EnumMap holds no null key.
          if (browserFactory != null && browserFactory.isFactoryDisabled()) {
               // never allow disabled factories, return null.
               browserFactory = null;
          }
          return browserFactory;
     }

     /**
      * Gets the fallback {@link IStyledBrowserElementFactory} for the given {@link BrowserType}, or <code>null</code> if the
      * fallback is not allowed.
      * 
      * @param browserType the {@link BrowserType} that failed, used for logging.
      * @param fallback whether or not the fallback {@link IStyledBrowserElementFactory} can be used.
      * @return the registered fallback {@link IStyledBrowserElementFactory} if it is allowed to be used, <code>null</code>
      * otherwise.
      */
     IStyledBrowserElementFactory<java.awt.Component> getFallbackBrowserFactory(BrowserType browserType, boolean fallback) {
          IStyledBrowserElementFactory<java.awt.Component> browserFactory = null;
          // The FALLBACK entry is handed back without a disabled check, and the message is logged
          // whenever fallback is allowed, whether or not that entry exists.
          if (fallback) {
               browserFactory = browserFactories.get(BrowserType.FALLBACK);
               // A null type logs without a name; JAVAFX gives "The current javafx browser has
               // encountered an error...".
               String browserTypeString = browserType == null ? "" : ' ' + browserType.toString().toLowerCase();
               logger.info(String.format("The current%s browser has encountered an error. The fallback browser is being " +
                         "used instead.",
                         browserTypeString));

          }
          return browserFactory;
     }

     /**
      * {@inheritDoc}
      * 
      * @return the given {@link Element} as styled Java {@link java.awt.Component}s. The actual components are decided by a
      * particular {@link IStyledBrowserElementFactory}, which is determined using the type attribute of the given {@link Element}
      * (the default type if the attribute is not specified). If the desired {@link IStyledBrowserElementFactory} is disabled or
      * does not exist, the fallback factory is used if allowed, otherwise an error {@link java.awt.Component} is returned.
      */
     @Override
     public java.awt.Component[] getStyledElement(Element element, IStyledElementContext<java.awt.Component> context)
               throws OGLMLException {
          // A missing element or context, or a closed context, returns the error panel at once and
          // registers no update listener, because there is no live context to rebuild in.
          if (element == null || context == null || context.isClosed()) {
               return getErrorPanel(null);
          }
          // Without a type attribute the DEFAULT alias is used; an unrecognised value becomes null
          // and ends up on the fallback path.
          BrowserType browserType = BrowserType.DEFAULT;
          if (element.hasAttribute(BROWSER_TYPE_ATTRIBUTE)) {
               browserType = BrowserType.getBrowserType(element.getAttribute(BROWSER_TYPE_ATTRIBUTE));
          }
          IStyledBrowserElementFactory<java.awt.Component> browserFactory = getBrowserFactory(browserType);
          // A usable factory renders the element directly and no listener is registered, so later
          // registrations never rebuild this element.
          if (browserFactory != null) {
               //If an element factory is retrieved from the desired type, retrieve the styled element using this new factory.
               return browserFactory.getStyledElement(element, context);
          }
          //Check if fallback attribute allows for fallback.
          boolean fallback = !"false".equalsIgnoreCase(element.getAttribute(FALLBACK_ATTRIBUTE));
          //If no element factory is retrieved or if the fallback is not allowed, return an error
          // element.
          browserFactory = getFallbackBrowserFactory(browserType, fallback);
          // Fallback is refused only for a fallback attribute equal to "false" in any case; a
          // missing attribute reads as an empty string and allows it.
          java.awt.Component[] styledElement;
          // Either result is provisional: the listener registered below makes a later registration
          // of the requested type rebuild this element, and a null type is listened for as
          // DEFAULT.
          if (browserFactory != null) {
               styledElement = browserFactory.getStyledElement(element, context);
          }
          else {
               styledElement = getErrorPanel(browserType);
          }
          //Update listener.
          addUpdateListener(browserType, styledElement, context);
          return styledElement;
     }

     /**
      * Create the error panel to display when the correct browser type is not found.
      * 
      * @param browserType the {@link BrowserType} of the desired element factory.
      * @return the blank error panel with some text to denote the error.
      */
     public Component[] getErrorPanel(BrowserType browserType) {
          // The panel is opaque black with a red HTML label whose justified body lets the message
          // wrap; its single GridBagConstraints cell fills both directions with horizontal weight
          // 1.0.
          JPanel errorPanel = new JPanel(new GridBagLayout());
          errorPanel.setOpaque(true);
          errorPanel.setBackground(Color.BLACK);
          // CHROMIUM gives "Error creating chromium browser. ..." while null gives "Error creating
          // browser. ...", and the same text is logged at info level.
          String browserTypeString = browserType == null ? "" : ' ' + browserType.toString().toLowerCase();
          String message = String.format("Error creating%s browser. Please select a different browser type or enable " +
                    "fallback.",
                    browserTypeString);
          logger.info(message);
          JLabel errorLabel = new JLabel(String.format("<html><body style=\"text-align: justify;  " +
                    "text-justify: inter-word;\">%s</body></html>",
                    message));
          errorLabel.setForeground(Color.RED);
          errorPanel.add(errorLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
          return new Component[] { errorPanel };
     }

     /**
      * Notifies the listeners of this provider that a {@link IStyledBrowserElementFactory} has been added.
      * 
      * @param browserType the {@link BrowserType} of the added {@link IStyledBrowserElementFactory}.
      */
     private void notifyUpdateListeners(BrowserType browserType) {
          // Computed once per call. Each listener is asked to rebuild for the added type, and also
          // for DEFAULT when that type is the preferred one: adding CHROMIUM with no stored
          // preference rebuilds elements waiting on either CHROMIUM or DEFAULT.
          boolean triggerRebuildOnDefault = browserType == retrieveDefaultBrowserTypePreference();
          // CopyOnWriteArrayList iterates a snapshot, so listeners closed during a rebuild are
          // removed without disturbing this loop.
          for (IBrowserElementFactoryUpdateListener listener : updateListeners) {
               listener.triggerRebuild(browserType);
               if (triggerRebuildOnDefault) {
                    listener.triggerRebuild(BrowserType.DEFAULT);
               }
          }
     }

     /**
      * Adds an update listener to this provider for the given parameters.
      * 
      * @param browserType the {@link BrowserType} that triggers this listener.
      * @param component the component to rebuild if the given {@link BrowserType} is modified.
      * @param context the context to rebuild the component with.
      */
     public void addUpdateListener(BrowserType browserType, java.awt.Component[] component, IStyledElementContext<java.awt.Component> context) {
          // A null type comes from an unrecognised type attribute; it is listened for as DEFAULT,
          // so such elements rebuild when the preferred factory is registered.
          if (browserType == null) {
               browserType = BrowserType.DEFAULT;
          }
          IBrowserElementFactoryUpdateListener updateListener = new BrowserElementFactoryUpdateListener(browserType, component,
                    context);
          updateListeners.add(updateListener);
          // Handing the listener to the context's clean-up lets the context close it, and close
          // removes it from updateListeners through closeUpdateListener.
          context.addElementToCleanUp(updateListener);
     }

     /**
      * Removes the given update listener from this provider.
      * 
      * @param updateListener the update listener to remove.
      */
     public void closeUpdateListener(IBrowserElementFactoryUpdateListener updateListener) {
          // Removing a listener that is not present leaves the list unchanged.
          this.updateListeners.remove(updateListener);
     }
}
