/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.rice.dashboardsuite.tree;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.util.IStatusProvider;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * The program's product tree: products made from connection settings by the
 * {@link ICSTreeObjectFactory} for their type, under the root "Products".
 * <p>
 * A factory is chosen by the settings' "type" setting; settings without one but with "file" or
 * "config-url" go to the factory of type "grid". Factories are registered with
 * {@link #registerFactory(String, ICSTreeObjectFactory)} or declared at the extension point
 * {@value #FACTORIES_EXTENSION_POINT} (elements "factory" with attributes "type" and "class").
 */
public class ProductTreeManager {
	public static final String FACTORIES_EXTENSION_POINT = "com.tallarix.rice.dashboardsuite.treeObjectFactories";
	public static final String GRID_TYPE = "grid";

	private final TreeParent root = new TreeParent("Products");
	private final Map<String, ICSTreeObjectFactory> factories = new ConcurrentHashMap<String, ICSTreeObjectFactory>();
	private boolean extensionsRead = false;

	public ProductTreeManager() {
	}

	public void registerFactory(String type, ICSTreeObjectFactory factory) {
		factories.put(type, factory);
	}

	public TreeObject[] getRoots() {
		return new TreeObject[] { root };
	}

	/**
	 * Makes the product's tree object and adds it under "Products"; topLevel marks it with the
	 * client property "TopLevelObject". Null when no factory makes one.
	 */
	public synchronized TreeObject addProduct(ConnectionSettings settings, boolean topLevel) {
		if (settings == null)
			return null;
		ICSTreeObjectFactory factory = getFactory(settings);
		if (factory == null)
			return null;
		TreeObject product = factory.getTreeObject(settings);
		if (product == null)
			return null;
		if (topLevel)
			product.putClientProperty("TopLevelObject", Boolean.TRUE);
		// a product whose file is missing cannot be reached
		if (settings.hasSetting("file") && !new File(settings.getSetting("file")).exists())
			product.setStatus(IStatusProvider.STATUS_ERROR, "File not found: " + settings.getSetting("file"));
		root.addChild(product);
		return product;
	}

	/** Removes and closes the product whose primary identifier (or node-id setting) is id. */
	public synchronized boolean removeProduct(String id) {
		if (id == null)
			return false;
		for (TreeObject child : root.getChildren()) {
			IIdentifiableObject ident = child.getAdapter(IIdentifiableObject.class);
			boolean match = ident != null && id.equals(ident.getPrimaryIdentifier());
			if (!match && child instanceof IConnectableTreeObject) {
				ConnectionSettings cs = ((IConnectableTreeObject) child).getConnectionSettings();
				match = cs != null && id.equals(cs.getSetting("node-id"));
			}
			if (match) {
				root.removeChild(child);
				child.close();
				return true;
			}
		}
		return false;
	}

	protected ICSTreeObjectFactory getFactory(ConnectionSettings settings) {
		readExtensions();
		String type = settings.getSetting("type");
		if (type == null && (settings.hasSetting("file") || settings.hasSetting("config-url")))
			type = GRID_TYPE;
		return type == null ? null : factories.get(type);
	}

	private void readExtensions() {
		if (extensionsRead)
			return;
		extensionsRead = true;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		if (reg == null)
			return;
		for (IConfigurationElement el : reg.getConfigurationElementsFor(FACTORIES_EXTENSION_POINT)) {
			String type = el.getAttribute("type");
			if (!"factory".equals(el.getName()) || type == null || factories.containsKey(type))
				continue;
			try {
				Object o = el.createExecutableExtension("class");
				if (o instanceof ICSTreeObjectFactory)
					factories.put(type, (ICSTreeObjectFactory) o);
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}
	}
}
