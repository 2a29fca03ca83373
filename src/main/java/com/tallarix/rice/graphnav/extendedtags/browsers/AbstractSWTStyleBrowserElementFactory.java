/*
 * Provides the shared behaviour of SWT-hosted browser factories: subclasses create the browser
 * panel, and this class narrows it to the SWTDisposePanel the SWT element factory expects.
 * Subclasses build a navigable URL with getFixedURL, and check with validateURL that the element
 * has a URL or body content before creating anything. They also share a lazily loaded background
 * image. The factory always reports itself enabled and without a preference subpage, so the
 * provider never skips it and adds no settings for it.
 */
package com.tallarix.rice.graphnav.extendedtags.browsers;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.util.ContextUtils;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;
import com.tallarix.rice.graphnav.extendedtags.AbstractDisposePanel;
import com.tallarix.rice.graphnav.extendedtags.SWTDisposePanel;
import com.tallarix.rice.graphnav.extendedtags.SWTStyleElementFactory;

import java.awt.Component;
import java.awt.Image;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An abstract {@link IStyledBrowserElementFactory}, used by SWT browsers.
 */
public abstract class AbstractSWTStyleBrowserElementFactory extends SWTStyleElementFactory
          implements IStyledBrowserElementFactory<java.awt.Component> {
     /** The logger associated with this class. */
     private static Logger logger = LoggerFactory.getLogger(AbstractSWTStyleBrowserElementFactory.class);

     /**
      * {@inheritDoc}
      */
     @Override
     protected SWTDisposePanel createDisposePanel(IStyledElementContext<java.awt.Component> context) {
          // Subclasses may return any panel type; one that is not an SWTDisposePanel yields null
          // here instead of a ClassCastException.
          AbstractDisposePanel<Control> panel = createBrowserDisposePanel(context);
          if (panel instanceof SWTDisposePanel) {
               return (SWTDisposePanel) panel;
          }
          return null;
     }

     /**
      * Gets the URL of the initial webpage to navigate to, from the given URL string and OGLML context.
      * <p>
      * The given string is first fixed using the {@link StringFixerRegistry}, and then resolved against the context. If it
      * cannot be resolved, the fixed string is returned as is.
      * 
      * @param url the URL to determine the correct URL from.
      * @param context the context associated with this {@link IStyledBrowserElementFactory}.
      * @return the correct URL string which should navigate to the webpage.
      */
     @Override
     public String getFixedURL(String url, IStyledElementContext<java.awt.Component> context) {
          String fixedURL = StringFixerRegistry.getSingleton().fixID(url, context);
          // Null or whitespace-only results skip path resolution and are returned as they are.
          if (fixedURL != null && fixedURL.trim().length() > 0) {
               try {
                    URL resolvedUrl = ContextUtils.getFromPath(context, fixedURL);
                    // A null resolution keeps the fixed string, and a MalformedURLException is
                    // logged and also keeps it, so at worst callers get the fixID result.
                    if (resolvedUrl != null) {
                         fixedURL = resolvedUrl.toString();
                    }
               }
               catch (MalformedURLException e) {
                    logger.error("Could not resolve URL.", e);
               }
          }
          //Return whatever URL we have at this point, even if it isn't technically correct.
          return fixedURL;
     }

     /**
      * Validates a URL which will be used to navigate to a webpage.
      * <p>
      * The URL string used to navigate to the correct webpage by default is declared in the OGLML element's <code>url</code>
      * attribute. Content can also be declared by adding a string to the body of the OGLML element. This checks that at least
      * one of these is present and not blank.
      * 
      * @param browserURL the URL to check for validity.
      * @param browserContent the body content of the OGLML element to check if the URL is not declared in the OGLML element's
      * <code>url</code> attribute.
      * @return <code>true</code> if the URL or the content is present, <code>false</code> otherwise.
      */
     protected boolean validateURL(String browserURL, String browserContent) {
          // Both values are trimmed, so url "  " with body "" fails, while url "  " with body
          // "<p>" passes because the body alone is enough.
          if ((browserURL == null || browserURL.trim().length() <= 0) && (browserContent == null || browserContent.trim().length() <= 0)) {
               return false;
          }
          return true;
     }

     /**
      * The background image of this abstract browser. This may be <code>null</code>, but this will generated on the first
      * attempt to retrieve it through the {@link #getBackgroundImage()} method.
      */
     private Image browserBGImage = null;
     /**
      * Whether or not the background image for this browser has been loaded at some point.
      */
     private boolean loadAttempted = false;

     /**
      * {@inheritDoc}
      */
     @Override
     public Image getBackgroundImage() {
          // The flag is false only on the first call, and the previous result is handed back each
          // time, letting the inherited helper decide whether to load browser-bg.png or keep the
          // stored image.
          browserBGImage = getBackgroundImage(loadAttempted, browserBGImage, "browser-bg.png", true);
          loadAttempted = true;
          return browserBGImage;
     }

     /**
      * @return Returns whether or not this factory is disabled. Since this abstract browser element factory is not disabled, this
      * will return <code>false</code>.
      */
     @Override
     public boolean isFactoryDisabled() {
          return false;
     }

     /**
      * @return the preference subpage associated with this {@link AbstractSWTStyleBrowserElementFactory}. Since this abstract
      * browser element factory does not have any browser preferences, this will return <code>null</code>.
      */
     @Override
     public IBrowserPreferencesSubpage getPreferenceSubpage() {
          return null;
     }

}
