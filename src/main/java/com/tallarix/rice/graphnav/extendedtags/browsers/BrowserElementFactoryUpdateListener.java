/*
 * Holds one rendered browser element, together with the type it waits for and the context it was
 * built in, and rebuilds it when the provider announces that type. The provider adds it to its
 * list and calls triggerRebuild from the Swing event thread; close takes it back out of whichever
 * provider getInstance currently returns.
 */
package com.tallarix.rice.graphnav.extendedtags.browsers;

import com.tallarix.common.oglml.RebuildEvent;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.rice.graphnav.extendedtags.browsers.BrowserElementFactoryProvider.BrowserType;

import java.awt.Component;

/**
 * A listener that triggers a rebuild on its given {@link Component} upon triggering from a {@link BrowserType}.
 */
public class BrowserElementFactoryUpdateListener implements IBrowserElementFactoryUpdateListener {
     /** The {@link BrowserType} to listen to. */
     private final BrowserType browserType;
     /** The component to rebuild upon triggering. */
     private final Component[] component;
     /** The context to rebuild the component with. */
     private final IStyledElementContext<java.awt.Component> context;

     /**
      * Instantiates a new {@link BrowserElementFactoryUpdateListener} which will update to the given {@link BrowserType}.
      * 
      * @param browserType the {@link BrowserType} to listen to.
      * @param component the component to rebuild upon triggering.
      * @param context the {@link IStyledElementContext} to rebuild the component with.
      */
     public BrowserElementFactoryUpdateListener(BrowserType browserType, Component[] component,
               IStyledElementContext<java.awt.Component> context) {
          this.browserType = browserType;
          // The array reference is stored as given and later passed to context.rebuild.
          this.component = component;
          this.context = context;
     }

     /**
      * {@inheritDoc}
      * <p>
      * Rebuilds the registered component with the registered context if and only if the listener listens to the given
      * {@link BrowserType} and the context is still open.
      */
     @Override
     public void triggerRebuild(BrowserType browserType) {
          // The enum is compared by identity. A notification for another type, or one arriving
          // after the context is null or closed, is ignored, so a DEFAULT listener reacts only to
          // DEFAULT notifications.
          if (this.browserType == browserType && context != null && !context.isClosed()) {
               //Rebuild if the current browser type is the given browser type being triggered.
               context.rebuild(component, new RebuildEvent(context));
          }
     }

     /**
      * @return the {@link BrowserType} to listen to, as given in the constructor.
      */
     @Override
     public BrowserType getBrowserType() {
          return browserType;
     }

     /**
      * {@inheritDoc}
      * <p>
      * In this implementation, calling the close method on this instance will remove this listener from the
      * {@link BrowserElementFactoryProvider} such that this instance will not be updated again.
      */
     @Override
     public void close() {
          //Remove this listener from the provider.
          BrowserElementFactoryProvider.getInstance().closeUpdateListener(this);
     }
}
