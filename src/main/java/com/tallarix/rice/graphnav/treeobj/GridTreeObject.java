/*
 * Represents a control grid as a tree node backed either by a local file or by a config URL,
 * optionally inside a named plugin bundle. Both constructors fill the settings and backing fields,
 * then register the node with its identifiable-object listener manager; close unregisters it and
 * detaches it from its parent. The settings and backing fields together decide the display name,
 * primary identifier, editor input and whether the editor is enabled. createContents builds a
 * GridPanel from the URL or from the settings, and updateConnectionSettings swaps in new
 * URL-backed settings in place.
 */
package com.tallarix.rice.graphnav.treeobj;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.connection.IUpdateableConnectable;
import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.lnf.UIUtils;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.utils.NodeDataTracker;
import com.tallarix.rice.dashboardsuite.editor.FileEditorInput;
import com.tallarix.rice.dashboardsuite.editor.IEditableObject;
import com.tallarix.rice.dashboardsuite.editor.IEmbeddedEditorProviderSwing;
import com.tallarix.rice.dashboardsuite.editor.URLEditorInput;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObject;
import com.tallarix.rice.dashboardsuite.identifiable.IIdentifiableObjectListener;
import com.tallarix.rice.dashboardsuite.identifiable.IdentifiableObjectListenerManager;
import com.tallarix.rice.dashboardsuite.tree.IConnectableTreeObject;
import com.tallarix.rice.dashboardsuite.tree.IDirectoryPathTreeObject;
import com.tallarix.rice.dashboardsuite.tree.IFileTreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;
import com.tallarix.rice.dashboardsuite.util.IImageDescriptorProvider;
import com.tallarix.rice.dashboardsuite.util.IURLImageDescriptorProvider;
import com.tallarix.rice.graphnav.GNActivator;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class GridTreeObject extends TreeObject 
	implements 
		IImageDescriptorProvider, 
		IConnectableTreeObject, 
		IEditableObject, 
		IIdentifiableObject,
		IUpdateableConnectable,
		IEmbeddedEditorProviderSwing,
		IURLImageDescriptorProvider,
		IDirectoryPathTreeObject,
		IFileTreeObject {
	
	private ConnectionSettings settings;
	private File file;
	private ImageDescriptor desc;
	private URL descURL;
	private String path;
	private String name;
	private String bundleID;
	/**
	 * Created with each node; init registers through it and close unregisters through it.
	 */
	private IdentifiableObjectListenerManager manager = new IdentifiableObjectListenerManager(this);
	
	/**
	 * Builds settings from the arguments so that getConnectionSettings describes this URL-backed
	 * node. A null bundle leaves the bundle setting out. No file is set here.
	 */
	public GridTreeObject(URL descURL, String path, String name, String bundleID) throws MalformedURLException {
		this.descURL = descURL;
		this.desc = ImageDescriptor.createFromURL(descURL);
		this.path = path;
		this.name = name;
		this.bundleID = bundleID;
		ConnectionSettings cs = new ConnectionSettings();
		if ( bundleID!=null ) {
			cs.setPersistentSetting("bundle", bundleID);
		}
		cs.setPersistentSetting("node-name", name);
		cs.setPersistentSetting("config-url", path);
		settings = cs;
		init();
	}
	
	public GridTreeObject(ConnectionSettings settings) {
		this.settings = settings;
		// A "file" setting takes precedence. Otherwise the node is URL-backed only when
		// "config-url" is present, inside the bundle that "bundle" names if given; with neither,
		// path and name stay null.
		if ( settings.hasSetting("file") ) {
			this.file = new File(settings.getSetting("file"));
			this.putClientProperty("file", file);
		} else {
			if ( settings.hasSetting("config-url") ) {
				updateImageURL();
				this.path = settings.getSetting("config-url");
				this.name = settings.getSetting("node-name");
				this.bundleID = settings.getSetting("bundle");
			}
		}
		init();
	}

	public File getFile() {
		return file;
	}

	public String getDirectoryPath() {
		if ( file!=null && file.getParentFile()!=null ) {
			return file.getParentFile().getPath();
		}
		return null;
	}

	/**
	 * Resolves the node image URL against the base URL, falling back to the
	 * default icon when none is set.
	 */
	protected void updateImageURL() {
		// Nothing can be resolved without settings.
		if ( settings==null )
			return;
		if ( settings.hasSetting("node-image-url") ) {
			// The image path is resolved relative to base-url, so a relative path lands beside the
			// base document. Without a base-url, the current image is kept.
			String baseURL = settings.getSetting("base-url");
			if ( baseURL!=null ) {
				try {
					URL descURL = new URL(new URL(baseURL),settings.getSetting("node-image-url"));
					// An equal URL keeps the existing descriptor instead of creating a new one.
					if ( descURL.equals(this.descURL)==false ) {
						this.descURL = descURL;
						this.desc = ImageDescriptor.createFromURL(descURL);
					}
				} catch ( MalformedURLException e ) {
					// A malformed URL clears the descriptor, so getImageDescriptor falls back to
					// the bundle icon.
					desc = null;
				}
			}
		}
		// The fallback sets only descURL, not desc. getImageDescriptor supplies its own default
		// whenever desc is null.
		if ( descURL==null ) {
			descURL = GNActivator.getDefault().getBundle().getResource("icons/objects_16.png");
		}
	}

	protected void init() {
		manager.registerObject();		
	}
	
	public String getDisplayName() {
		// Falls back to the file name, and without a file to the path (null when neither is set).
		if ( name!=null )
			return name;
		if ( file==null )
			return path;
		return file.getName();
	}
	
	public ImageDescriptor getImageDescriptor(int size) {
		if ( desc!=null )
			return desc;
		return GNActivator.imageDescriptorFromPlugin("com.tallarix.rice.graphnav", "icons/objects_16.png");
	}

	public void close() {
		manager.unregisterObject();
		TreeParent parent = getParent();
		if ( parent!=null )
			parent.removeChild(this);
		fireClosed(this);
	}
	/**
	 * On a touch UI only top-level nodes can be removed. Elsewhere, file-backed nodes and
	 * top-level nodes can be removed.
	 */
	public boolean isRemoveEnabled() {
		if ( UIUtils.isTouchUI() ) {
			return Boolean.TRUE.equals(this.getClientProperty("TopLevelObject"));
		}
		if ( file==null && ! Boolean.TRUE.equals(this.getClientProperty("TopLevelObject"))) {
			return false;
		}
		return true;
	}
	public String getCategory() {
		return "ControlGrid";
	}
	
	public boolean isAutoDetected() {
		return false;
	}

	public ConnectionSettings getConnectionSettings() {
		return settings;
	}

	public String getEditorID() {
		return "com.tallarix.rice.graphnav.OpenRoadEditorUI";
	}
	
	/**
	 * URL-backed nodes open through a URL input that carries the image URL, path, name and bundle.
	 * Any other node opens through a file input built from its file's absolute path.
	 */
	public IEditorInput getEditorInput() {
		if ( file==null && path!=null ) {
			return new URLEditorInput(descURL, path, name, bundleID);
		}
		return new FileEditorInput(GNActivator.getDefault().getBundle().getResource("icons/objects_16.png"),file.getAbsolutePath());
	}

	public boolean isEditorEnabled() {
		// A missing file disables the editor, and so does having neither a file nor a path. Nodes
		// with a path and no file are always enabled.
		if ( file!=null && file.exists()==false )
			return false;
		if ( file==null && path==null )
			return false;
		return true;
	}

	/**
	 * Identifiers are chosen in this order: an explicit node-id, then URL- followed directly by
	 * the bundle and path, then File- followed by the absolute path. For example, bundle b with
	 * path /g.xml gives URL-b/g.xml. A URL node without a bundle and without a node-id returns
	 * null.
	 */
	public String getPrimaryIdentifier() {
		if ( settings!=null && settings.hasSetting("node-id"))
			return settings.getSetting("node-id");
		if ( bundleID!=null && path!=null )
			return "URL-" + bundleID + path;
		if ( file!=null )
			return "File-" + file.getAbsolutePath();
		return null;
	}

	public String[] getSecondaryIdentifiers() {
		return null;
	}
	
	public Object getObject() {
		return this;
	}

	public void addIdentifiableObjectListener(IIdentifiableObjectListener listener) {
		manager.addListener(listener);
	}

	public void removeIdentifiableObjectListener(IIdentifiableObjectListener listener) {
		manager.removeListener(listener);
	}

	public String getDescription() {
		return getDisplayName();
	}

	/**
	 * Only settings with a config-url are accepted. They are stored before updateImageURL runs so
	 * the image resolves against the new values. The file field is left as it was.
	 */
	public boolean updateConnectionSettings(ConnectionSettings newSettings) {
		if ( newSettings!=null && newSettings.hasSetting("config-url")) {
			settings = newSettings;
			updateImageURL();
			this.path = settings.getSetting("config-url");
			this.name = settings.getSetting("node-name");
			this.bundleID = settings.getSetting("bundle");
			return true;
		}
		return false;
	}

	public Component[] createContents(Element memento) {
		try {
			IStyledElementContext parentContext = null;
			// The parent context is whatever IStyledElementContext the memento's node data holds
			// under populatedContext. If there is none, or no memento, the parent context is null.
			Object context = memento==null ? null : NodeDataTracker.getNodeDataTracker(memento).getUserData(memento, "populatedContext");
			if ( context instanceof IStyledElementContext )
				parentContext = (IStyledElementContext)context;
			// An element asking for the summary template gets no components.
			if ( memento!=null && memento.hasAttribute("template") && "summary".equals(memento.getAttribute("template")) ) {
				return null;
			}
			GridPanel gp = null;
			// URL-backed nodes load from the named bundle's entry at the path, or else treat the
			// path itself as a URL. File and other nodes build the panel from the settings.
			if ( file==null && path!=null ) {
				gp = new GridPanel(bundleID!=null ? Platform.getBundle(bundleID).getEntry(path) : new URL(path), parentContext);
			} else {
				gp = new GridPanel(settings, parentContext);
			}
			gp.setOpaque(true);
			return new Component[] { gp };
		} catch ( SAXException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
		} catch ( ParserConfigurationException e ) {
			e.printStackTrace();
		}
		// Reached only after a parse, parser configuration or I/O failure, each of which has
		// already been printed.
		return null;
		
	}

	/**
	 * Returns the same bundle icon whatever size is requested.
	 */
	public URL getIconURL(int size) {
		return GNActivator.getDefault().getBundle().getEntry("icons/objects_16.png");
	}
	
}
