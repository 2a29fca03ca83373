/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui;

import java.awt.Component;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import com.tallarix.common.connection.ConnectionSettings;
import com.tallarix.common.graphnav.ui.gridpanelfilemanager.GridPanelFileHandler;
import com.tallarix.common.graphnav.ui.gridpanelfilemanager.IGridPanelRecoveryHandler;
import com.tallarix.common.graphnav.ui.gridpanelfilemanager.IRecoveryModeListener;
import com.tallarix.common.oglml.IExitManager;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.OGLMLContainerWorkQueue;
import com.tallarix.common.oglml.elementfactories.swing.DefaultElementFactory;
import com.tallarix.common.oglml.elementfactories.swing.ElementLayout;
import com.tallarix.common.oglml.ogscript.OGScript;
import com.tallarix.common.oglml.smartgpi.GPIService;
import com.tallarix.common.oglml.swing.context.PanelContext;
import com.tallarix.common.oglml.utils.IEditableStateProvider;
import com.tallarix.common.oglml.utils.IUnloadable;
import com.tallarix.common.oglml.utils.UnloadableException;
import com.tallarix.common.util.ContextUtils;
import com.tallarix.common.util.ISimpleContext.AttributeScope;

/**
 * A panel read from a .grid XML file (or URL): each child element of the root element is built
 * through the context's element factory and shown with an {@link ElementLayout}. Property changes:
 * "dirty" and "unloaded" (old/new Boolean), "EditActionStates". A file panel keeps a backup of its
 * unsaved state and opens in recovery mode when that backup is newer than the file (see
 * {@link GridPanelFileHandler}).
 */
public class GridPanel extends javax.swing.JPanel implements IEditableStateProvider, IUnloadable {
	private static final long serialVersionUID = 1L;

	/** The edit action this panel runs itself: build the panel again from its document. */
	public static final String ACTION_REFRESH = "refresh";

	private final PanelContext context;
	private final GPIService gpiService = new GPIService();
	private final List<ChangeListener> rebuildListeners = new CopyOnWriteArrayList<ChangeListener>();
	private final List<IRecoveryModeListener> recoveryModeListeners = new CopyOnWriteArrayList<IRecoveryModeListener>();
	private File file;
	private URL url;
	private GridPanelFileHandler fileHandler;
	private Document document;
	private boolean dirty = false;
	private boolean unloaded = false;
	private boolean embedded = false;

	private final IGridPanelRecoveryHandler recoveryHandler = new IGridPanelRecoveryHandler() {
		@Override
		public boolean isRecoveryMode() {
			return fileHandler != null && fileHandler.isRecoveryMode();
		}

		@Override
		public boolean checkBackingGridFile(File backup) {
			return fileHandler != null && sameFile(backup, fileHandler.getBackupFile());
		}

		@Override
		public boolean reloadGridFile() {
			if (fileHandler == null)
				return false;
			fileHandler.setRecoveryMode(false);
			try {
				Document read = read();
				context.runInUIThread(() -> {
					document = read;
					unloaded = false;
					rebuild();
					markClean();
				}, false);
				return true;
			} catch (SAXException | IOException | ParserConfigurationException e) {
				e.printStackTrace();
				return false;
			}
		}
	};

	/** An empty panel (root element "abs"), with no file. */
	public GridPanel() throws ParserConfigurationException {
		this((IStyledElementContext<Component>) null);
		document = newBuilder().newDocument();
		document.appendChild(document.createElement("abs"));
	}

	public GridPanel(File file) throws SAXException, IOException, ParserConfigurationException {
		this(file, null);
	}

	public GridPanel(URL url) throws SAXException, IOException, ParserConfigurationException {
		this(url, null);
	}

	/** A panel embedded in the panel of parentContext (null: a top-level panel). */
	public GridPanel(File file, IStyledElementContext<Component> parentContext)
			throws SAXException, IOException, ParserConfigurationException {
		this(parentContext);
		open(file, null);
	}

	/** A file: URL is opened as that file (with backup and recovery); other URLs are only read. */
	public GridPanel(URL url, IStyledElementContext<Component> parentContext)
			throws SAXException, IOException, ParserConfigurationException {
		this(parentContext);
		open(asFile(url), asFile(url) == null ? url : null);
	}

	/** Opens the setting "file" (a path) or else "config-url" (a URL). */
	public GridPanel(ConnectionSettings settings, IStyledElementContext<Component> parentContext)
			throws SAXException, IOException, ParserConfigurationException {
		this(parentContext);
		if (settings != null && settings.hasSetting("file")) {
			open(new File(settings.getSetting("file")), null);
		} else if (settings != null && settings.hasSetting("config-url")) {
			URL configURL = new URL(settings.getSetting("config-url"));
			open(asFile(configURL), asFile(configURL) == null ? configURL : null);
		} else {
			throw new FileNotFoundException("The settings name neither a file nor a config-url");
		}
	}

	private GridPanel(IStyledElementContext<Component> parentContext) {
		super(new ElementLayout());
		context = new PanelContext(parentContext, this);
	}

	private void open(File source, URL sourceURL) throws SAXException, IOException, ParserConfigurationException {
		file = source;
		url = sourceURL;
		if (file != null)
			fileHandler = new GridPanelFileHandler(file);
		context.putAttribute(AttributeScope.SCOPE_LOCAL, ContextUtils.BASE_URL_ATTRIBUTE,
				file != null ? file.getAbsoluteFile().toURI().toURL() : url);
		document = read();
		// The backup shown in recovery mode is not in the file yet; listeners added right after
		// construction are told so too.
		dirty = fileHandler != null && fileHandler.isRecoveryMode();
		if (dirty)
			SwingUtilities.invokeLater(() -> {
				if (dirty)
					firePropertyChange("dirty", false, true);
			});
		rebuild();
	}

	private Document read() throws SAXException, IOException, ParserConfigurationException {
		if (fileHandler != null)
			return newBuilder().parse(fileHandler.getSourceFile());
		if (url == null)
			throw new FileNotFoundException("The panel has no file or URL");
		try (InputStream in = url.openStream()) {
			return newBuilder().parse(in, url.toString());
		}
	}

	private static DocumentBuilder newBuilder() throws ParserConfigurationException {
		return DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder();
	}

	private static File asFile(URL u) {
		if (u == null || !"file".equalsIgnoreCase(u.getProtocol()))
			return null;
		try {
			return new File(u.toURI());
		} catch (URISyntaxException | IllegalArgumentException e) {
			return null;
		}
	}

	private static boolean sameFile(File a, File b) {
		return a != null && b != null && a.getAbsoluteFile().equals(b.getAbsoluteFile());
	}

	/** Builds all components from the document again (scripts run again in a fresh scope). */
	public void rebuild() {
		context.closeElements();
		context.putAttribute(AttributeScope.SCOPE_LOCAL, OGScript.SCOPE_ATTRIBUTE, null);
		removeAll();
		if (document != null && document.getDocumentElement() != null) {
			OGLMLContainerWorkQueue.pauseExecution(context);
			try {
				for (Element child : DefaultElementFactory.getChildElements(document.getDocumentElement())) {
					Component[] built = context.build(child);
					if (built != null)
						for (Component c : built)
							if (c != null)
								add(c);
				}
			} finally {
				OGLMLContainerWorkQueue.resumeExecution(context);
			}
		}
		revalidate();
		repaint();
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener l : rebuildListeners)
			l.stateChanged(event);
	}

	public Document getDocument() {
		return document;
	}

	public IStyledElementContext<Component> getContext() {
		return context;
	}

	/** The panel's file; null when it was not read from a file. */
	public File getFile() {
		return file;
	}

	public GridPanelFileHandler getFileHandler() {
		return fileHandler;
	}

	/** Null when the panel has no file (only file panels have backups). */
	public IGridPanelRecoveryHandler getRecoveryHandler() {
		return fileHandler != null ? recoveryHandler : null;
	}

	/** The element that built c or its nearest ancestor built from an element; null if none. */
	public Element getElementFor(Component c) {
		for (Component x = c; x != null && x != this; x = x.getParent()) {
			Object e = x instanceof JComponent ? ((JComponent) x).getClientProperty(DefaultElementFactory.ELEMENT_PROPERTY) : null;
			if (e instanceof Element)
				return (Element) e;
		}
		return null;
	}

	public void addRebuildListener(ChangeListener l) {
		rebuildListeners.add(l);
	}

	public void addRecoveryModeListener(IRecoveryModeListener l) {
		recoveryModeListeners.add(l);
	}

	/** Scripts of the panel reach it as panel.exit(). */
	public void setExitManager(IExitManager exitManager) {
		context.putAttribute(AttributeScope.SCOPE_LOCAL, PanelContext.EXIT_MANAGER_ATTRIBUTE, exitManager);
	}

	public GPIService getLocalGPIService() {
		return gpiService;
	}

	public void runEditAction(String action) {
		if (isEditActonEnabled(action))
			rebuild();
	}

	public boolean isEditActonEnabled(String action) {
		return ACTION_REFRESH.equals(action) && document != null;
	}

	/** Turns the panel dirty and writes its document to the backup beside its file. */
	public void markDirty() {
		if (fileHandler != null && document != null) {
			try {
				fileHandler.writeBackup(document);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setDirty(true);
	}

	public void markClean() {
		setDirty(false);
	}

	private void setDirty(boolean newDirty) {
		boolean old = dirty;
		dirty = newDirty;
		firePropertyChange("dirty", old, newDirty);
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Writes the document to the file and removes the backup. In recovery mode, saving over the panel's
	 * own file is refused: the backup is brought up to date and each recovery-mode listener is asked
	 * to open a save-as dialog for it, and an IOException says so.
	 */
	public void saveToFile(File target)
			throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException {
		if (document == null)
			throw new IOException("The panel is unloaded");
		if (fileHandler != null && fileHandler.isRecoveryMode() && sameFile(target, file)) {
			fileHandler.writeBackup(document);
			for (IRecoveryModeListener l : recoveryModeListeners)
				l.openSaveAsDialog(fileHandler.getBackupFile());
			throw new IOException(file.getName() + " shows its backup (recovery mode); it is saved with Save As");
		}
		GridPanelFileHandler.write(document, target);
		if (fileHandler != null && !fileHandler.isRecoveryMode())
			fileHandler.deleteBackup();
		if (!sameFile(target, file)) {
			file = target;
			url = null;
			fileHandler = new GridPanelFileHandler(target);
			context.putAttribute(AttributeScope.SCOPE_LOCAL, ContextUtils.BASE_URL_ATTRIBUTE, target.getAbsoluteFile().toURI().toURL());
		}
	}

	/**
	 * The backup was saved as a file. If the backup is gone, the panel leaves recovery mode and shows
	 * its file again; then each listener may open the new file.
	 */
	public void notifySaveAsComplete() {
		context.runInUIThread(() -> {
			if (fileHandler != null && fileHandler.isRecoveryMode() && !fileHandler.getBackupFile().exists())
				recoveryHandler.reloadGridFile();
			for (IRecoveryModeListener l : recoveryModeListeners)
				l.openEditorAfterSaveAs();
		}, false);
	}

	/** Closes the context (and all it cleans up); a closed panel keeps no backup unless it is in recovery mode. */
	public void close() {
		context.close();
		if (fileHandler != null && !fileHandler.isRecoveryMode()) {
			try {
				fileHandler.deleteBackup();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** A panel with unsaved changes, or with nothing to read again, cannot be unloaded. */
	@Override
	public boolean isUnloadable() {
		return !dirty && (fileHandler != null || url != null);
	}

	@Override
	public void unload() throws UnloadableException {
		if (unloaded)
			return;
		if (!isUnloadable())
			throw new UnloadableException(dirty ? "The panel has unsaved changes" : "The panel has no file to read again");
		context.closeElements();
		removeAll();
		document = null;
		unloaded = true;
		revalidate();
		repaint();
		firePropertyChange("unloaded", false, true);
		firePropertyChange("EditActionStates", null, ACTION_REFRESH);
	}

	@Override
	public void reload() throws UnloadableException {
		if (!unloaded)
			return;
		try {
			document = read();
		} catch (SAXException | IOException | ParserConfigurationException e) {
			throw new UnloadableException("Cannot read the panel again: " + e.getMessage(), e);
		}
		unloaded = false;
		rebuild();
		firePropertyChange("unloaded", true, false);
		firePropertyChange("EditActionStates", null, ACTION_REFRESH);
	}

	@Override
	public boolean isUnloaded() {
		return unloaded;
	}

	/** An embedded panel is edited through the panel it is embedded in. */
	@Override
	public boolean isEditLocked() {
		return embedded;
	}

	@Override
	public void setEmbedded(boolean embedded) {
		this.embedded = embedded;
	}

	/** A top-level panel marks its root pane ("GridPanel" client property) so edit mode knows it. */
	@Override
	public void addNotify() {
		super.addNotify();
		JRootPane root = getRootPane();
		if (root != null && context.getParent() == null)
			root.putClientProperty("GridPanel", Boolean.TRUE);
	}

	@Override
	public void removeNotify() {
		JRootPane root = getRootPane();
		if (root != null && context.getParent() == null)
			root.putClientProperty("GridPanel", null);
		super.removeNotify();
	}
}
