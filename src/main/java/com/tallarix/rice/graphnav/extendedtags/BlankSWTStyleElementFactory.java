/*
 * Fills the element's composite with the system red colour and adds no child widgets, so the
 * element shows only as a red area.
 */
package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

public class BlankSWTStyleElementFactory extends SWTStyleElementFactory {


    public void createSWTComponents(DisposePanel swingParent, Composite top,
            Element element, IStyledElementContext context) throws OGLMLException {
        // Display.getCurrent() is non-null only on the UI thread, so this must run there.
        top.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_RED));
    }

}
