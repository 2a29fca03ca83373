package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.IStyledElementFactory;
import com.tallarix.common.oglml.utils.IEditableStateProvider;
import com.tallarix.common.oglml.utils.NodeDataTracker;
import com.tallarix.common.util.ContextUtils;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;
import com.tallarix.rice.dashboardsuite.editor.IEmbeddedEditorProvider;
import com.tallarix.rice.dashboardsuite.editor.IEmbeddedEditorProviderSWT;
import com.tallarix.rice.dashboardsuite.editor.IEmbeddedEditorProviderSwing;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistry;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectRegistryFactory;
import com.tallarix.rice.graphnav.context.IdentifiableObjectPlaceholderContext;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IAdaptable;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * An {@link IStyledElementFactory} that handles style tags that represent embedded editors.
 */
public class EmbeddedEditorStyleFactory implements IStyledElementFactory<Component> {

	/** Tag name for the editor style element. */
	public static final String TAG_NAME = "editor";
	
	/** Key for the editor provider. */
	protected static final String KEY_EDITOR_PROVIDER = "editorProvider";
	
	/** Swing style element factory, used to handle embedded templates. */
	private IStyledElementFactory<Component> swingFactory = new SwingEditorStyleFactory();
	
	/** SWT style element factory, used to handle embedded templates. */
	private IStyledElementFactory<Component> swtFactory = new SWTEditorStyleFactory();
	
	@Override
	public Component[] getStyledElement(Element element, IStyledElementContext<Component> context) throws OGLMLException {
		// A closed context builds nothing and returns null, as does an element with no provider.
		if(context.isClosed())
			return null;
		
		final IEmbeddedEditorProvider provider = getEditorProvider(element, false, context);
		if(provider == null)
			return null;
		
		Component[] comps = null;
		// Swing providers take priority; a provider of neither kind leaves comps null.
		if(provider instanceof IEmbeddedEditorProviderSwing) {
			comps = swingFactory.getStyledElement(element, context);
		} else if(provider instanceof IEmbeddedEditorProviderSWT) {
			comps = swtFactory.getStyledElement(element, context);
		}
		
		if(comps != null) {
			for(Component comp : comps) {
				// Marks each component as embedded so it behaves as part of the host view.
				if(comp instanceof IEditableStateProvider) {
					((IEditableStateProvider)comp).setEmbedded(true);
				}
			}
			return comps;
		}
		return comps;
	}
	
	/**
	 * Creates a provider for opening custom templates.
	 * @param relativeURL The path for the template.
	 * @param context The context for the template to render.
	 */
	protected static IEmbeddedEditorProvider createCustomPanelProvider(String relativeURL, final IStyledElementContext<Component> context) throws OGLMLException {
		// A path that resolves to an existing file is loaded from disk; anything else is treated
		// as a URL relative to the context.
		File ogdFile = ContextUtils.getAsFile(context, relativeURL);
		if(ogdFile != null && ogdFile.exists()) {
			return new IEmbeddedEditorProviderSwing() {
				@Override
				public Component[] createContents(Element memento) {
					try {
						// A load failure is printed and yields null contents, not an exception.
						return new Component[] {new GridPanel(ogdFile,context)};
					} catch (SAXException | IOException | ParserConfigurationException e) {
						e.printStackTrace();
					}
					return null;
				}
			};
		}
		URL url = null;
		try {
			url = ContextUtils.getFromPath(context, relativeURL);
			final URL fURL = url;
			return new IEmbeddedEditorProviderSwing() {
				@Override
				public Component[] createContents(Element memento) {
					try {
						return new Component[] {new GridPanel(fURL, context)};
					} catch (SAXException | IOException | ParserConfigurationException e) {
						e.printStackTrace();
					}
					return null;
				}
			};
		} catch (MalformedURLException e) {
			// Only a malformed URL is reported to the caller; a URL that later fails to load
			// returns null from createContents.
			throw new OGLMLException("Exception parsing URL from "+relativeURL, e);
		}
	}
	
	/**
	 * Attempt to get an embedded editor provider from an element, doing appropriate checks / provisions to reuse existing providers.
	 * @param element The element to get a provider for.
	 * @param clearUserData Instance flag to determine whether to clear the user data once the provider has been found.
	 * @param context The context of the editor provider.
	 * @return The editor provider for the element.
	 * @throws OGLMLException
	 */
	public static IEmbeddedEditorProvider getEditorProvider(Element element, boolean clearUserData, IStyledElementContext<Component> context) throws OGLMLException {
		if(element == null)
			return null;
			
		// A provider cached on the element is reused so repeated styling does not look it up
		// again.
		Object obj = NodeDataTracker.getNodeDataTracker(element).getUserData(element,KEY_EDITOR_PROVIDER);
		// Clearing happens before the lookup, so with clearUserData the cached provider is
		// returned once and then dropped.
		if(clearUserData)
			NodeDataTracker.getNodeDataTracker(element).setUserData(element, KEY_EDITOR_PROVIDER, null);
		
		if(obj instanceof IEmbeddedEditorProvider)
			return (IEmbeddedEditorProvider)obj;
		
		IEmbeddedEditorProvider editObj = null;
		String primaryIdentifier = element.getAttribute("objectid");
		primaryIdentifier = StringFixerRegistry.getSingleton().fixID(primaryIdentifier, context);
			
		// A blank objectid means there is nothing to embed.
		if(primaryIdentifier == null || primaryIdentifier.trim().length() == 0)
			return null;

		primaryIdentifier = StringFixerRegistry.getSingleton().fixID(primaryIdentifier, context);
			
		// oglmlpanel="true" forces the id to be read as a template path instead of a registry id.
		if("true".equals(StringFixerRegistry.getSingleton().fixID(element.getAttribute("oglmlpanel"), context))) {
			editObj = createCustomPanelProvider(primaryIdentifier, context);
		}
			
		if(editObj == null) {
			// Passing true means a missing id gives a waiter panel that stands in until the object
			// is registered.
			editObj = getEditorProvider(primaryIdentifier, true, context);
		}

		// The result is cached only when the caller did not ask for clearing, so a consuming
		// caller leaves no stale entry.
		if(editObj != null && !clearUserData)
			NodeDataTracker.getNodeDataTracker(element).setUserData(element, KEY_EDITOR_PROVIDER, editObj);
		
		return editObj;
	}

	
	/**
	 * Attempt to get an embedded editor provider using a primary identifier.
	 * @param primaryIdentifier The ID of the provider to get.
	 * @param returnWaiterIfMissing If true, will return a waiter panel.
	 * @param context The context of the editor provider.
	 * @return The editor provider found.
	 */
	public static IEmbeddedEditorProvider getEditorProvider(String primaryIdentifier, boolean returnWaiterIfMissing, IStyledElementContext<Component> context) throws OGLMLException {
		if(context == null || context.isClosed())
			return null;
		
		IdentifiableObjectRegistry reg = IdentifiableObjectRegistryFactory.getIdentifiableObjectRegistry();
		if(reg != null) {
			IIdentifiableObject iObj = reg.findIdentifiableObject(primaryIdentifier);
			if(iObj != null) {
				IEmbeddedEditorProvider editObj = null;
				// An adapter is tried first; the object itself is used only when no adapter is
				// returned.
				if(iObj instanceof IAdaptable) {
					editObj = ((IAdaptable)iObj).getAdapter(IEmbeddedEditorProvider.class);
				}
				if(editObj == null && iObj instanceof IEmbeddedEditorProvider) {
					editObj = (IEmbeddedEditorProvider)iObj;
				}
				return editObj;
			} else {
				File ogdFile = ContextUtils.getAsFile(context, primaryIdentifier);
				// An unregistered id that names an existing .grid file is opened as a template.
				if(ogdFile != null && ogdFile.exists() && ogdFile.getName().toLowerCase().endsWith(".grid")) {
					return createCustomPanelProvider(primaryIdentifier, context);
				}
				
				if(returnWaiterIfMissing) {
					IdentifiableObjectPlaceholderContext ctx = new IdentifiableObjectPlaceholderContext(
						context,
						primaryIdentifier,
						null,
						null);
					return new IdentifiableObjectPlaceholderContext.WaiterPanel(ctx, reg, primaryIdentifier);
				}
			}
		}
		
		// Null when there is no registry, or when the id is missing and no waiter was requested.
		return null;
	}
}
