/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.graphnav.ui.gridpanelfilemanager;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * The file of a panel and its backup. The backup of "dir/name.grid" is "dir/.name.grid.backup": the
 * panel writes it whenever it turns dirty and removes it when it saves its file (or is closed
 * normally), so a backup is left only when the program ended with unsaved changes. A backup newer
 * than its file puts the panel in recovery mode: it shows the backup.
 */
public class GridPanelFileHandler {
	private final File file;
	private boolean recoveryMode;

	public GridPanelFileHandler(File file) {
		this.file = file;
		File backup = getBackupFile();
		recoveryMode = backup.isFile() && (!file.exists() || backup.lastModified() > file.lastModified());
	}

	/** "dir/.name.backup" for "dir/name". */
	public static String getBackupFilePathname(File file) {
		File abs = file.getAbsoluteFile();
		return new File(abs.getParentFile(), "." + abs.getName() + ".backup").getPath();
	}

	public File getOriginalFile() {
		return file;
	}

	public File getBackupFile() {
		return new File(getBackupFilePathname(file));
	}

	public boolean isRecoveryMode() {
		return recoveryMode;
	}

	public void setRecoveryMode(boolean recoveryMode) {
		this.recoveryMode = recoveryMode;
	}

	/** The file to read: the backup in recovery mode, else the file. */
	public File getSourceFile() {
		return recoveryMode ? getBackupFile() : file;
	}

	public void writeBackup(Document document) throws IOException {
		write(document, getBackupFile());
	}

	public void deleteBackup() throws IOException {
		Files.deleteIfExists(getBackupFile().toPath());
	}

	/** Writes the document as XML (UTF-8) to the file. */
	public static void write(Document document, File target) throws IOException {
		try (OutputStream out = Files.newOutputStream(target.toPath())) {
			Transformer transformer = TransformerFactory.newDefaultInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.transform(new DOMSource(document), new StreamResult(out));
		} catch (TransformerException e) {
			throw new IOException("Cannot write " + target + ": " + e.getMessage(), e);
		}
	}
}
