/*
 * Supplies the shared base for browser panels: it passes the context and background image straight
 * to SWTDisposePanel, leaves setUrl from IUrlAcceptor to each browser-specific subclass, and
 * exposes the inherited componentVisible flag for reading. Subclasses such as the in-process
 * browser panel decide how a URL reaches the embedded browser.
 */
package com.tallarix.rice.graphnav.extendedtags.browsers;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.utils.IUrlAcceptor;
import com.tallarix.rice.graphnav.extendedtags.SWTDisposePanel;

import java.awt.Component;
import java.awt.Image;

/**
 * A {@link SWTDisposePanel} for a generic browser element factory. This panel provides methods for
 * setting the URL of a webpage to be modified for a specific factory.
 * 
 * @see AbstractSWTStyleBrowserElementFactory
 */
public abstract class AbstractBrowserDisposePanel extends SWTDisposePanel implements IUrlAcceptor {

     /**
      * The serial version UID. Used for an {@link Object} which is {@link Serializable}.
      */
     private static final long serialVersionUID = 2824673200402269611L;

     /**
      * Instantiates a new {@link AbstractBrowserDisposePanel} using the given parameter.
      * 
      * @param context the context to be used by this element factory.
      * @param backgroundImage the background image for the browser.
      */
     protected AbstractBrowserDisposePanel(IStyledElementContext<Component> context, Image backgroundImage) {
          super(context, backgroundImage);
     }

     /**
      * Gets the visible status of this {@link AbstractBrowserDisposePanel}'s component.
      * 
      * @return <code>true</code> if the component is visible, <code>false</code> otherwise.
      */
     public boolean getComponentVisiblity() {
          // Reads the componentVisible field inherited from SWTDisposePanel; this class never
          // writes it, so the value is whatever the superclass last set.
          return componentVisible;
     }
}
