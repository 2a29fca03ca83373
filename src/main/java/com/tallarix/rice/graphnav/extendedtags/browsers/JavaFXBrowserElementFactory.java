/*
 * Handles the browser element by rewriting it as a "webget" element with the same attributes and
 * handing it to the context's element factory, on every platform. When the disable-javafx system
 * property is true, the provider's error panel for the JavaFX type is returned instead.
 * getStyledElement never calls the superclass.
 */
package com.tallarix.rice.graphnav.extendedtags.browsers;

import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.util.XMLUtils;
import com.tallarix.rice.graphnav.extendedtags.SWTDisposePanel;

import java.awt.Component;

import org.eclipse.swt.widgets.Composite;
import org.w3c.dom.Element;

/**
 * <p>
 * Browser element factory that delegates the element to a webget element.
 * </p>
 */
public class JavaFXBrowserElementFactory extends AbstractSWTStyleBrowserElementFactory
{
    /** System property for whether the JavaFX Factory should be disabled or not; must be all lowercase */
    private static final String JAVAFX_DISABLED_SYSTEM_PROPERTY = "disable-javafx";
    
    private static final String ELEMENT_TYPE = "webget";
    
    @Override
    public Component[] getStyledElement(Element element, IStyledElementContext<Component> context) throws OGLMLException
    {
        // Unlike the SWT factory, this check does not depend on GTK.
        if(isFactoryDisabled())
        {
            return BrowserElementFactoryProvider.getInstance().getErrorPanel(BrowserElementFactoryProvider.BrowserType.JAVAFX);
        }
        
		// The new node belongs to the same document but is not inserted into its tree.
		Element newElement = element.getOwnerDocument().createElement(ELEMENT_TYPE);
		XMLUtils.copyAttributes(element, newElement);
		return context.getOglmlElementFactory().getStyledElement(newElement, context);			
    }
    
    @Override
    public AbstractBrowserDisposePanel createBrowserDisposePanel(IStyledElementContext<Component> context)
    {
        return null;
    }
    
    @Override
    protected void createSWTComponents(SWTDisposePanel swingParent, Composite top, Element element, IStyledElementContext<Component> context) throws OGLMLException
    {
        
    }
    
    @Override
    public boolean isFactoryDisabled()
    {
        // True only when the property's value equals "true" ignoring case; any other value or an
        // unset property keeps the factory enabled.
        return Boolean.getBoolean(JAVAFX_DISABLED_SYSTEM_PROPERTY);
    }
}
