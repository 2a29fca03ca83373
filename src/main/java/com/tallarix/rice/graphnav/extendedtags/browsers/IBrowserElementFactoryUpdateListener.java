/*
 * Lets a holder of browser content be told to rebuild for a browser type, report which type it is
 * tied to, and be closed through IMustBeClosed.
 */
package com.tallarix.rice.graphnav.extendedtags.browsers;

import com.tallarix.common.util.IMustBeClosed;

public interface IBrowserElementFactoryUpdateListener extends IMustBeClosed
{
    /**
     * Triggers the factories to rebuild. Generally done because the default browser type was changed.
     * 
     * @param browserType associated with the page that triggered rebuild.
     */
    void triggerRebuild(BrowserElementFactoryProvider.BrowserType browserType);
    
    /**
     * Get the browser type associated with the listener
     * 
     * @return the type of browser that is associated with the listener
     */
    BrowserElementFactoryProvider.BrowserType getBrowserType();
}
