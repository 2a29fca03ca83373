/*
 * Contract for factories that supply a URL-accepting panel for a browser element and the
 * background image drawn behind it.
 */
package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.utils.IUrlAcceptor;

import java.awt.Component;
import java.awt.Image;

public interface IBrowserElementFactory {

	public IUrlAcceptor createBrowserDisposePanel(IStyledElementContext<Component> context);

	public Image getBackgroundImage();

}
