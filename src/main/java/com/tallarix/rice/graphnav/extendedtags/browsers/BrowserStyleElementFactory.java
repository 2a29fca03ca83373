/*
 * Creates SWT Browser widgets for the "browser" element. When the factory is disabled, it returns
 * the provider's error panel for the system type instead. On GTK it builds a "webget" element with
 * the same attributes and hands it to the context's element factory. Otherwise it defers to the
 * superclass. createSWTComponents builds the Browser, stores the Display and the Browser as client
 * properties of the SWTBrowserDisposePanel, and then loads either a URL or inline content. The
 * panel's setUrl and close later read those client properties and touch the widget only on the
 * display thread, after checking for disposal.
 */
package com.tallarix.rice.graphnav.extendedtags.browsers;

import com.tallarix.common.lnf.rice.util.integration.Platform;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.util.XMLUtils;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;
import com.tallarix.rice.graphnav.extendedtags.SWTDisposePanel;

import java.awt.Component;
import java.awt.Image;
import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

/**
 * <p>
 * This is a style element factory for the "browser" element, backed by the SWT browser widget.
 * </p>
 */
public class BrowserStyleElementFactory extends AbstractSWTStyleBrowserElementFactory
{
    /** System property for disabling JavaFX; must be all lowercase */
    private static final String JAVAFX_DISABLED_SYSTEM_PROPERTY = "disable-javafx";    
    /** The type of element that the BrowserStyleElementFactory returns */
    private static final String ELEMENT_TYPE = "webget";
    
    /**
     * <p>
     * This is an extension of the disposable panel that has the capability of setting the url of the
     * web content. When setting the url, the display is checked to make sure that it has not been
     * disposed. Then, on the display thread, the display and the browser component are checked to make
     * sure that they have not been disposed. If these checks pass, then the browser's url is set.
     * </p>
     */
    public static class SWTBrowserDisposePanel extends AbstractBrowserDisposePanel
    {
        /** Serialization ID */
        private static final long serialVersionUID = -2515853302537635989L;
        /**
         * Client property keys that setBrowser writes and that setUrl and close read back.
         */
        private static final String DISPLAY_CLIENT_PROPERTY = "Display";
        private static final String BROWSER_CLIENT_PROPERTY = "Browser";
        
        /**
         * Creates an new instance of SWTBrowserDisposePanel
         * 
         * @param context context
         * @param backgroundImage background image
         */
        public SWTBrowserDisposePanel(IStyledElementContext<Component> context, Image backgroundImage)
        {
            super(context, backgroundImage);
        }
        
        /**
         * Sets the url of the browser stored in this panel's client properties.
         */
        public void setUrl(final String browserURL)
        {
            // The instanceof tests also reject null, so the method does nothing until setBrowser
            // has stored both properties.
            if(!(getClientProperty(DISPLAY_CLIENT_PROPERTY) instanceof Display))
            {
                return;
            }
            
            if(!(getClientProperty(BROWSER_CLIENT_PROPERTY) instanceof Browser))
            {
                return;
            }
            
            final Display display = (Display) getClientProperty(DISPLAY_CLIENT_PROPERTY);
            final Browser browser = (Browser) getClientProperty(BROWSER_CLIENT_PROPERTY);
            
            // Checked before asyncExec because SWT raises an error when work is posted to a
            // disposed display.
            if(display.isDisposed())
            {
                // The display has been disposed so we are done
                return;
            }
            
            // The runnable is queued and this method returns at once, so it can be called from any
            // thread. Disposal is checked again because either object may be disposed before the
            // runnable runs.
            display.asyncExec(() ->
            {
                if(!display.isDisposed() && !browser.isDisposed())
                {
                    browser.setUrl(browserURL);
                }
            });
        }
        
        @Override
        public void close()
        {
            final Browser browser = (Browser)getClientProperty(BROWSER_CLIENT_PROPERTY);
            
            if(browser == null || browser.isDisposed())
            {
                return;
            }
            
            // The display comes from the widget itself, so close does not need the stored display
            // property.
            final Display display = browser.getDisplay();
            
            if(display == null || display.isDisposed())
            {
                return;
            }
            
            display.asyncExec(() ->
            {
                if(!display.isDisposed() && !browser.isDisposed())
                {
                    // clear the content before closing the browser
                    browser.setText("<html/>");
                    browser.close();
                }
            });
        }
    }

    @Override
    public AbstractBrowserDisposePanel createBrowserDisposePanel(final IStyledElementContext<Component> context)
    {
        // The background image comes from this factory and is passed to each new panel.
        return new SWTBrowserDisposePanel(context, getBackgroundImage());
    }
    
    @Override
    public Component[] getStyledElement(Element element, IStyledElementContext<Component> context) throws OGLMLException
    {
    	// When disabled, an error panel is shown. On GTK the element is delegated to a webget element.
    	if(isFactoryDisabled())
    	{
    		// Checked before the GTK branch, so GTK with the disable-javafx property set gets the
    		// error panel rather than the webget delegation.
    		return BrowserElementFactoryProvider.getInstance().getErrorPanel(BrowserElementFactoryProvider.BrowserType.SYSTEM);
    	}
    	else if(Platform.isGtk())
    	{
			// createElement only creates the node and does not insert it into the document tree.
			// The copy keeps the original element's attributes.
			Element newElement = element.getOwnerDocument().createElement(ELEMENT_TYPE);
			XMLUtils.copyAttributes(element, newElement);
			return context.getOglmlElementFactory().getStyledElement(newElement, context);	
    	}
    	    
        // Reached only on platforms other than GTK while the factory is enabled.
        return super.getStyledElement(element, context);
    }
    
    /**
     * Method to create the SWT elements.
     * 
     * @param swingParent parent of the elements.
     * @param top control to set the background color
     * @param element element that contains information about the elements to create
     * @param context how the elements are rendered
     * @throws OGLMLException errors creating elements
     */
    @Override
    protected void createSWTComponents(final SWTDisposePanel swingParent, final Composite top, final Element element, 
                final IStyledElementContext<Component> context) throws OGLMLException
    {
        // Any other panel type makes the method return without creating a browser.
        if(!(swingParent instanceof SWTBrowserDisposePanel))
        {
            return;
        }
        
        final SWTBrowserDisposePanel browserDisposePanel = (SWTBrowserDisposePanel) swingParent;
        // The URL comes from the element's "url" attribute, and the inline content from its text;
        // each is passed through its own expansion with the context.
        final String browserURL = getFixedURL(element.getAttribute("url"), context);
        final String browserContent = StringFixerRegistry.getSingleton().fixID(element.getTextContent(), context);
        
        // When validation fails, no Browser is created and the panel stays empty.
        if(!validateURL(browserURL, browserContent))
        {
            return;
        }
        
        Browser browser = initBrowser(top);
        setBrowser(browserDisposePanel, browser, browserURL, browserContent);
    }
    
    /**
     * This method creates a new browser, choosing its style from the SWT browser system properties.
     * 
     * @param top - the composite where the browser will be contained
     * @return a new browser.
     */
    private Browser initBrowser(Composite top)
    {
        Browser browser;
        
        // Each system property is compared with exactly "true" or "false". A value such as "TRUE"
        // matches neither and gives the default browser style.
        String useWebKitGTK = System.getProperty("org.eclipse.swt.browser.UseWebKitGTK");
        String useMozilla = System.getProperty("org.eclipse.swt.browser.UseMozilla");
        String xulRunnerPath = System.getProperty("org.eclipse.swt.browser.XULRunnerPath");
        
        // WebKit wins over any Mozilla setting. For example, UseWebKitGTK=true with
        // UseMozilla=true still gives SWT.WEBKIT.
        if(useWebKitGTK != null && "true".equals(useWebKitGTK))
        {
            browser = new Browser(top, SWT.WEBKIT | SWT.BORDER);
        }
        // If Mozilla is false and no XULRunner path is set, prefer a bundled XULRunner if it exists.
        // Otherwise use the system default
        else if(useMozilla != null)
        {
            if("false".equals(useMozilla) && xulRunnerPath == null)
            {
                // The install area is turned into a folder path by removing "file:/", and a
                // "XULRunner" folder under it is looked for.
                String rootFolderPath = System.getProperty("osgi.install.area");

                if(rootFolderPath != null)
                {
                    File xulFile = new File(rootFolderPath.replace("file:/", "") + "/XULRunner");

                    if(xulFile.exists())
                    {
                        // Setting the system property affects the whole JVM, so Mozilla browsers
                        // created later in the process see this XULRunner path.
                        System.setProperty("org.eclipse.swt.browser.XULRunnerPath", xulFile.getAbsolutePath());
                        browser = new Browser(top, SWT.MOZILLA | SWT.BORDER);
                    }
                    else
                    {
                        browser = new Browser(top, SWT.BORDER);
                    }
                }
                else
                {
                    browser = new Browser(top, SWT.BORDER);
                }
            }
            else if("true".equals(useMozilla))
            {
                browser = new Browser(top, SWT.MOZILLA | SWT.BORDER);
            }
            else
            {
                browser = new Browser(top, SWT.BORDER);
            }
        }
        else
        {
            browser = new Browser(top, SWT.BORDER);
        }
        
        return browser;
    }
    
    /**
     * This method sets the necessary client properties on a browserDisposePanel and sets it accordingly depending
     * on if the url or the content is used as source.
     * 
     * @param browserDisposePanel contains information about the resource that the browser will display
     * @param browser the browser to be set
     * @param browserURL URL to the resource the browser will display
     * @param browserContent content to be displayed if url is not set
     */
    private void setBrowser(SWTBrowserDisposePanel browserDisposePanel, Browser browser, String browserURL, 
                String browserContent)
    {
        // Display.getCurrent is null when this runs off a UI thread; setUrl then returns early
        // because the property is not a Display.
        browserDisposePanel.putClientProperty(SWTBrowserDisposePanel.DISPLAY_CLIENT_PROPERTY, Display.getCurrent());
        browserDisposePanel.putClientProperty(SWTBrowserDisposePanel.BROWSER_CLIENT_PROPERTY, browser);
        
        // A URL that is only whitespace counts as empty. For example, "  " trims to length 0, so
        // the inline content is shown instead.
        if(browserURL != null && browserURL.trim() != null && browserURL.trim().length() > 0)
        {
            // Loading by URL goes through the panel's asynchronous setUrl, while inline content
            // below is set directly on the widget.
            browserDisposePanel.setUrl(browserURL);
        }
        else
        {
            browser.setText(browserContent, true);
        }
    }
    
    /**
     * Whether the factory is disabled or not
     * 
     * @return true if running on GTK with JavaFX disabled, false otherwise
     */
    @Override
    public boolean isFactoryDisabled()
    {
        // Boolean.getBoolean is true only when the system property's value equals "true" ignoring
        // case, so -Ddisable-javafx=TRUE disables the factory only when running on GTK.
        if(Platform.isGtk() && Boolean.getBoolean(JAVAFX_DISABLED_SYSTEM_PROPERTY))
        {
            return true;
        }
        
        return false;
    }
}
