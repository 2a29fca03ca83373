/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import com.tallarix.common.oglml.utils.UnloadableException;

/**
 * A plain Swing text editor for one script or XML file (UTF-8). Fires the property changes "dirty"
 * (when the first edit is made and when it is marked clean again) and "unloaded" (when the text is
 * dropped by {@link #unload()} or read again by {@link #reload()}).
 */
public class TextFileEditor extends JPanel {
	private static final long serialVersionUID = 1L;

	private final boolean xml;
	private final JTextArea textArea = new JTextArea();
	private File file;
	private URL url;
	private volatile boolean dirty = false;
	private volatile boolean unloaded = false;
	/** Set while the text is replaced by the editor itself, so that does not count as an edit. */
	private boolean settingText = false;

	/** @param xml true for an XML file (e.g. a .widgetdescriptor), false for an ogScript file */
	public TextFileEditor(boolean xml) {
		super(new BorderLayout());
		this.xml = xml;
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		textArea.setTabSize(4);
		textArea.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				edited();
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				edited();
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
		add(new JScrollPane(textArea), BorderLayout.CENTER);
	}

	/** Whether this editor holds XML rather than ogScript. */
	public boolean isXml() {
		return xml;
	}

	/** Loads the file's text; it becomes the file this editor reloads from. */
	public void setScript(File file) throws IOException {
		String text = Files.readString(file.toPath(), StandardCharsets.UTF_8);
		this.file = file;
		this.url = null;
		showText(text);
	}

	/** Loads the text at the URL; it becomes the source this editor reloads from. */
	public void setScript(URL url) throws IOException {
		String text = read(url);
		this.url = url;
		this.file = null;
		showText(text);
	}

	/** Writes the text to the file, which then becomes the file this editor reloads from. */
	public void saveToFile(File file) throws IOException {
		Files.writeString(file.toPath(), textArea.getText(), StandardCharsets.UTF_8);
		this.file = file;
		this.url = null;
	}

	public void markClean() {
		setDirty(false);
	}

	public boolean isDirty() {
		return dirty;
	}

	/** True when the text can be dropped and read again: loaded from a source, saved, not unloaded. */
	public boolean isUnloadable() {
		return !unloaded && !dirty && (file != null || url != null);
	}

	/** Drops the text to free memory; {@link #reload()} reads it again from its file or URL. */
	public void unload() throws UnloadableException {
		if (unloaded) {
			return;
		}
		if (!isUnloadable()) {
			throw new UnloadableException("The text has unsaved changes or no file to reload it from");
		}
		unloaded = true;
		onSwingThread(new Runnable() {
			@Override
			public void run() {
				textArea.setEditable(false);
				showText("");
				firePropertyChange("unloaded", false, true);
			}
		});
	}

	/** Reads the text again from its file or URL after {@link #unload()}. */
	public void reload() throws UnloadableException {
		if (!unloaded) {
			return;
		}
		final String text;
		try {
			text = file != null ? Files.readString(file.toPath(), StandardCharsets.UTF_8) : read(url);
		} catch (IOException e) {
			throw new UnloadableException("Could not read the text again: " + e.getMessage(), e);
		}
		unloaded = false;
		onSwingThread(new Runnable() {
			@Override
			public void run() {
				showText(text);
				textArea.setEditable(true);
				firePropertyChange("unloaded", true, false);
			}
		});
	}

	public boolean isUnloaded() {
		return unloaded;
	}

	/** Gives the keyboard focus to the text area. */
	@Override
	public boolean requestFocusInWindow() {
		return textArea.requestFocusInWindow();
	}

	private void edited() {
		if (!settingText && !dirty) {
			setDirty(true);
		}
	}

	private void setDirty(boolean newDirty) {
		boolean old = dirty;
		dirty = newDirty;
		firePropertyChange("dirty", old, newDirty);
	}

	private void showText(String text) {
		settingText = true;
		try {
			textArea.setText(text);
			textArea.setCaretPosition(0);
		} finally {
			settingText = false;
		}
	}

	private static String read(URL url) throws IOException {
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void onSwingThread(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
}
