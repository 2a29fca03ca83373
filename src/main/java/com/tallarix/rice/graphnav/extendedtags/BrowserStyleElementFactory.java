/*
 * Places an SWT Browser widget in the element's composite and loads either the element's URL or
 * its text content. On GTK, unless the system property disable-javafx is "true", the element is
 * rewritten as a "webget" element and handed to the context's element factory instead. The engine
 * is picked from SWT browser system properties and a XULRunner folder under the install area.
 * createSWTComponents stores the display and browser as panel client properties, which the panel's
 * setUrl needs before it can change the page.
 */
package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.lnf.rice.util.integration.Platform;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.utils.IUrlAcceptor;
import com.tallarix.common.util.ContextUtils;
import com.tallarix.common.util.XMLUtils;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

public class BrowserStyleElementFactory extends AbstractSWTStyleBrowserElementFactory {

    /**
     * Raised for each browser created and lowered by that browser's dispose listener; it is
     * static, so it spans every instance of this factory.
     */
    private static int browserCount = 0;

	public static class BrowserDisposePanel extends SWTStyleElementFactory.DisposePanel implements IUrlAcceptor {

		private static final long serialVersionUID = -2515853302537635989L;

		public BrowserDisposePanel(IStyledElementContext<Component> context,
				Image backgroundImage) {
			super(context, backgroundImage);
		}
		
		/**
		 * Resolves a non-blank URL against the context as createSWTComponents does; it does
		 * nothing until both client properties exist and the display is live.
		 */
		public void setUrl(String tmpUrlStr) {
			if (tmpUrlStr != null && tmpUrlStr.trim().length() > 0) {
				try {
					URL resolvedUrl = ContextUtils.getFromPath(getContext(), tmpUrlStr);
					if (resolvedUrl != null) {
						tmpUrlStr = resolvedUrl.toString();
					}
				} catch (MalformedURLException e) {

				}
			}
			final String url = tmpUrlStr;
			final Object display = this.getClientProperty("Display");
			final Object browser = this.getClientProperty("Browser");
			if (display instanceof Display && browser instanceof Browser && !((Display)display).isDisposed()) {
				((Display)display).asyncExec(new Runnable() {
					public void run() {
						if (((Display)display).isDisposed()) {
							return;
						}
						((Browser)browser).setUrl(url);
					}
				});
			}
		}
		
		    
	}
	
    public BrowserStyleElementFactory() {
        super();
    }
	
    @Override
    public IUrlAcceptor createBrowserDisposePanel(final IStyledElementContext<Component> context) {
        return new BrowserDisposePanel(context, this.getBackgroundImage());
    }

    public Component[] getStyledElement(Element element, IStyledElementContext<Component> context) throws OGLMLException {
        // Setting disable-javafx to "true" forces the SWT path on GTK as well.
        if (Platform.isGtk() && !"true".equals(System.getProperty("disable-javafx"))) {
            //delegate to the "webget" element factory
            Element newE = element.getOwnerDocument().createElement("webget");
            XMLUtils.copyAttributes(element, newE);
            return context.getOglmlElementFactory().getStyledElement(newE, context);
        } else {
            //use the SWT browser
            return super.getStyledElement(element, context);
        }
    }

    public void createSWTComponents(final SWTStyleElementFactory.DisposePanel swingParent,
                                    Composite top, final Element element, final IStyledElementContext context)
            throws OGLMLException {
        String tmpUrlStr = StringFixerRegistry.getSingleton().fixID(element.getAttribute("url"), context);

        String browserContent = StringFixerRegistry.getSingleton().fixID(element.getTextContent(), context);

        if (tmpUrlStr != null && tmpUrlStr.trim().length() > 0) {
            try {
                URL resolvedUrl = ContextUtils.getFromPath(context, tmpUrlStr);
                if (resolvedUrl != null) {
                    tmpUrlStr = resolvedUrl.toString();
                }
            } catch (MalformedURLException e) {

            }
        }

        final String urlStr = tmpUrlStr;

        // Returns without a browser only when both the URL and the text are blank.
        if ((urlStr == null || urlStr.trim().length() == 0) && (browserContent == null || browserContent.trim().length() == 0)) {
            return;
        }
        Browser browser = null;

        try {
            // Engine choice: WebKit if requested; otherwise Mozilla by default when a XULRunner
            // folder is found under the install area; otherwise Mozilla if forced or a XULRunner
            // path is set; otherwise the platform default.
            if ("true".equals(System.getProperty("org.eclipse.swt.browser.UseWebKitGTK"))) {
                browser = new Browser(top, SWT.WEBKIT | SWT.BORDER);
            } else if (!"false".equals(System.getProperty("org.eclipse.swt.browser.UseMozilla")) && System.getProperty("org.eclipse.swt.browser.XULRunnerPath") == null) {

                // The "file:/" prefix is stripped from the install area, e.g. "file:/opt/app/"
                // gives "/opt/app//XULRunner". If osgi.install.area is unset this throws
                // NullPointerException, which the catch below turns into an early return.
                final File xulFile = new File(System.getProperty("osgi.install.area").replace("file:/", "") + "/XULRunner");
                // When the folder is absent no browser is made here, and the null check below
                // falls back to the default engine.
                if (xulFile.exists()) {
                    // Setting the property makes later calls skip this branch and take the Mozilla
                    // branch below.
                    System.setProperty("org.eclipse.swt.browser.XULRunnerPath",
                            xulFile.getAbsolutePath());
                    browser = new Browser(top, SWT.MOZILLA | SWT.BORDER);
                }
            } else if ("true".equals(System.getProperty("org.eclipse.swt.browser.UseMozilla")) || System.getProperty("org.eclipse.swt.browser.XULRunnerPath") != null) {
                browser = new Browser(top, SWT.MOZILLA | SWT.BORDER);
            } else {
                browser = new Browser(top, SWT.BORDER);
            }

            if (browser == null) {
                browser = new Browser(top, SWT.BORDER);
            }
            // These properties are what the panel's setUrl looks up to redirect this browser.
            swingParent.putClientProperty("Display", Display.getCurrent());
            swingParent.putClientProperty("Browser", browser);
            browserCount++;
        } catch (NullPointerException e) {
            return;
        }

        final Browser finalBrowser = browser;
        // When the composite is disposed, the browser is given an empty HTML document.
        top.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                 finalBrowser.setText("<html/>");
            }
      });

      finalBrowser.addDisposeListener(new DisposeListener() {
          public void widgetDisposed(DisposeEvent e) {
              browserCount--;
          }
      });

        // A non-blank URL wins over the text; otherwise the text content is rendered as HTML.
        if (urlStr.trim().length() > 0) {
            browser.setUrl(urlStr);
        } else {
            browser.setText(browserContent, true);
        }
        
    }

}
