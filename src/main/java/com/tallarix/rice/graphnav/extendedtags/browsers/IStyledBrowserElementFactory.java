package com.tallarix.rice.graphnav.extendedtags.browsers;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.IStyledElementFactory;

import java.awt.Component;
import java.awt.Image;

/**
 * <p>
 * This interface represents a browser style element factory. This is used as a layer due to the
 * decision to use either SWT or AWT. Thus, the different implementations of the browser, whether it
 * be the SWT or AWT browser implementation, must use this interface.
 * </p>
 */
public interface IStyledBrowserElementFactory<T> extends IStyledElementFactory<T>
{
    /**
     * Method to create the browser dispose panel
     * 
     * @param context context of how the elements are rendered
     * @return AbstractBrowserDisposePanel created
     */
    public AbstractBrowserDisposePanel createBrowserDisposePanel(IStyledElementContext<Component> context);
    
    /**
     * Method to get the URL of the web content.
     *
     * @param url currently set URL (possibly containing an ID)
     * @param context expander that should be used with the URL
     * @return the URL value.
     */
    public String getFixedURL(String url, IStyledElementContext<Component> context);
    
    /**
     * Method to get the background image.
     *
     * @return background image
     */
    public Image getBackgroundImage();
    
    /**
     * Method to check if the current browser produced by a factory should be disabled at runtime.
     * 
     * @return whether the browser should be disabled from being loaded
     */
    public boolean isFactoryDisabled();
    
    /**
     * Get the subpage for browser preferences associated with this factory
     * 
     * @return the preference subpage for this factory
     */
    public IBrowserPreferencesSubpage getPreferenceSubpage();
}
