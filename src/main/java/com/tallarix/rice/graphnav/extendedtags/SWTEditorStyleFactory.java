/*
 * Fills an SWT composite for an embedded editor element by looking up the element's editor
 * provider and letting an SWT provider create its contents there.
 */
package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.rice.dashboardsuite.editor.IEmbeddedEditorProvider;
import com.tallarix.rice.dashboardsuite.editor.IEmbeddedEditorProviderSWT;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PartInitException;
import org.w3c.dom.Element;

/**
 * Class that handles style tags that represent embedded SWT editors.
 */
public class SWTEditorStyleFactory extends SWTStyleElementFactory {

	@Override
	public void createSWTComponents(SWTDisposePanel swingParent, final Composite top, Element element, IStyledElementContext context) throws OGLMLException {
		// Passing true takes any provider cached on the element and clears it from the element's
		// user data, so a later lookup resolves the provider again.
		IEmbeddedEditorProvider provider = EmbeddedEditorStyleFactory.getEditorProvider(element, true, context);
		// A null or Swing-only provider leaves the composite empty.
		if(!(provider instanceof IEmbeddedEditorProviderSWT))
			return;
		try {
			((IEmbeddedEditorProviderSWT)provider).createContents(top, element);
		} catch (PartInitException e) {
			// The exception is printed, not rethrown, so callers see no failure.
			e.printStackTrace();
		}
	}
}
