/*
 * Adapts the browser factory contract to the SWT-style base class: the panel a subclass builds is
 * handed to the base only when it is also a DisposePanel, and the background image is fetched
 * lazily and cached.
 */
package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.utils.IUrlAcceptor;

import java.awt.Component;
import java.awt.Image;

public abstract class AbstractSWTStyleBrowserElementFactory extends SWTStyleElementFactory implements IBrowserElementFactory {

    private boolean loadAttempted = false;
    private Image browserBGImage = null;

    /**
     * Returns null when the subclass's panel is not a DisposePanel.
     */
    protected SWTStyleElementFactory.DisposePanel createDisposePanel(IStyledElementContext<Component> context) {
        IUrlAcceptor browserDisposePanel = createBrowserDisposePanel(context);
        if (browserDisposePanel instanceof SWTStyleElementFactory.DisposePanel) {
            return (SWTStyleElementFactory.DisposePanel) createBrowserDisposePanel(context);
        } else {
            return null;
        }
    }

    public Image getBackgroundImage() {
        // The flag is set only after this first call, so the first call passes false and every
        // later call passes true with the image returned before.
        browserBGImage = getBackgroundImage(loadAttempted, browserBGImage, "browser-bg.png", true);
        loadAttempted = true;
        return browserBGImage;
    }
}
