/*
 * Builds Swing components for an embedded-editor element through a provider found by
 * EmbeddedEditorStyleFactory. It returns null when the context is closed or the provider is not a
 * Swing provider. The context is published on the element's NodeDataTracker only while the
 * provider creates its contents, and then each returned JComponent is styled and tagged with its
 * element.
 */
package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.IStyledElementFactory;
import com.tallarix.common.oglml.elementfactories.swing.AbstractElementFactory;
import com.tallarix.common.oglml.utils.NodeDataTracker;
import com.tallarix.rice.dashboardsuite.editor.IEmbeddedEditorProvider;
import com.tallarix.rice.dashboardsuite.editor.IEmbeddedEditorProviderSwing;

import java.awt.Component;

import javax.swing.JComponent;

import org.w3c.dom.Element;

public class SwingEditorStyleFactory extends AbstractElementFactory implements IStyledElementFactory<Component> {
    @Override
    public Component[] getStyledElement(Element element, IStyledElementContext<Component> context) throws OGLMLException {
        if (context.isClosed()) {
            return null;
        }

        IEmbeddedEditorProvider provider = EmbeddedEditorStyleFactory.getEditorProvider(element, true, context);

        if (!(provider instanceof IEmbeddedEditorProviderSwing)) {
            return null;
        }

        // The "populatedContext" entry is available to the provider only during createContents and
        // is cleared right after.
        NodeDataTracker.getNodeDataTracker(element).setUserData(element, "populatedContext", context);
        Component[] comps = ((IEmbeddedEditorProviderSwing) provider).createContents(element);
        NodeDataTracker.getNodeDataTracker(element).setUserData(element, "populatedContext", null);

        if (comps != null) {
            for (final Component comp : comps) {
                // Components that are not JComponents are returned unstyled. The XMLElement client
                // property is skipped when the context marks a widget root container.
                if (comp instanceof JComponent) {
                    fixComponentStyle(element, context, comp);
                    if (!Boolean.TRUE.equals(context.getAttribute("WidgetRootContainer"))) {
                        ((JComponent) comp).putClientProperty("XMLElement", element);
                    }
                }
            }

            return comps;
        } else {
            return comps;
        }

    }
}
