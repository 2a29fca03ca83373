/*
 * Opens a grid file path as a Swing GridPanel component through one shared handler instance. It
 * returns null for empty paths, directories or files that fail to load.
 */
package com.tallarix.rice.graphnav;

import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.common.lnf.UIUtils;
import com.tallarix.rice.dashboardsuite.util.ISwingFileExtensionHandler;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.xml.sax.SAXException;

public class SwingFileExtensionHandler implements ISwingFileExtensionHandler {
	
	private static SwingFileExtensionHandler shared = new SwingFileExtensionHandler();

	public static SwingFileExtensionHandler getShared() {
		return shared;
	}

	@Override
	public Component openFile(String filePath) throws CoreException {
		// Both a null path and an empty one give null.
		if (filePath == null || filePath.isEmpty()) return null;
		
		GridPanel panel = null;
		File fileFromPath = new File(filePath);
		
		if (fileFromPath.isDirectory()) return null; // cannot open directories!
		try {
			// Parse and read failures are printed and leave panel null, so the caller gets null
			// rather than an exception.
			panel = new GridPanel(fileFromPath);
		}
		catch (SAXException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		if (panel != null) {
			panel.putClientProperty("panelIcon", UIUtils.getGridIcon());
			// The name is taken from the last separator onward. With "/" as separator, "/a/b.grid"
			// gives "/b.grid", keeping the separator, while a path with no separator (index -1,
			// clamped to 0) is kept whole.
			panel.putClientProperty("name", filePath.substring(Math.max(0, filePath.lastIndexOf(File.separator))));
		}
		
		return panel;
	}

}
