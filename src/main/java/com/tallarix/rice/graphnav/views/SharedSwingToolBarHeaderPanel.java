package com.tallarix.rice.graphnav.views;

import com.tallarix.common.graphnav.ui.AbstractGlassToolbar;
import com.tallarix.common.graphnav.ui.GridPanel;
import com.tallarix.rice.dashboardsuite.util.OpenDirectoryUtils;
import com.tallarix.rice.graphnav.CustomPanelEditorUI;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/**
 * <p>
 * Header panel for the shared, floating swing tool bar {@link SharedSwingToolBar}.
 * </p>
 * 
 * <p>
 * This panel displays two elements: 1) a label that simply states "Edit Mode" and
 * 2) a button for opening the related CustomPanel file location via the {@link OpenDirectoryUtils openDirectory()}
 * method in {@link OpenDirectoryUtils}.
 * </p>
 * 
 * <p>
 * The header panel is placed inside the toolbar dialog of {@link SharedSwingToolBar.ViewToolbar} and serves as
 * the 'select and drag' point for moving that dialog.
 * </p>
 */
public class SharedSwingToolBarHeaderPanel extends JPanel {
	
	/**
	 * Swing components are Serializable; this fixes the stream identity of this class.
	 */
	private static final long serialVersionUID = 3577231668436168988L;

	/** Icon for the 'open Custom Panel location' button {@link #openFileLocationButton} */
	private static Icon buttonIcon = new ImageIcon(AbstractGlassToolbar.class.getResource("toolbar/action-open-directory.png"));
	
	/** The parent object that invoked this header panel */
	private AbstractGlassToolbar parentToolbar;
	
	/** Button for opening the location of the current CustomPanel file */
	private JButton openFileLocationButton;
	
	
	/**
	 * <p>
	 * Constructor for {@link SharedSwingToolBarHeaderPanel}.
	 * </p>
	 * 
	 * @param parentToolbar The 'originator' or parent {@link AbstractGlassToolbar} instance
	 */
	public SharedSwingToolBarHeaderPanel(AbstractGlassToolbar parentToolbar) {
		
		this.parentToolbar = parentToolbar;
		initPanel();
	}
	
	/**
	 * <p>
	 * Method for setting up and initializing the GUI components of this header panel
	 * </p>
	 */
	private void initPanel() {
		
		this.setLayout(new GridBagLayout());
		
		JLabel editModeLabel = new JLabel("Edit Mode", SwingConstants.CENTER);
		editModeLabel.setFont(editModeLabel.getFont().deriveFont(Font.BOLD));
		editModeLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		
		// The open-location button is added only if a file exists when the panel is built;
		// otherwise the header shows just the label.
		String customPanelFileLocation = getCustomPanelFileLocation();
		if (customPanelFileLocation != null) {
			
			openFileLocationButton = new JButton(buttonIcon);
			openFileLocationButton.setContentAreaFilled(true);
			openFileLocationButton.setToolTipText("Open CustomPanel file location");
			
			openFileLocationButton.addActionListener(actionEvent -> openCustomPanelFileLocationAction());
			
			JPanel panel = new JPanel(new BorderLayout());
			panel.setBorder(new EmptyBorder(0, 0, 0, 6));
			panel.add(new JSeparator(JSeparator.VERTICAL), BorderLayout.LINE_START);
			panel.add(openFileLocationButton, BorderLayout.CENTER);
			// The button panel sits inside the label's right edge, so the whole header row stays
			// one draggable component.
			editModeLabel.setLayout(new BorderLayout());
			editModeLabel.add(panel, BorderLayout.EAST);
		}
	
		add(editModeLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}
	
	private void openCustomPanelFileLocationAction() {
		
		// The file is looked up again on every click because it may have been removed since the
		// panel was built.
		String customPanelFileLocation = getCustomPanelFileLocation();
		if (customPanelFileLocation == null) {
			
			// Once the file is gone the button stays disabled; nothing here enables it again.
			if (openFileLocationButton != null) openFileLocationButton.setEnabled(false); // disable the button, there is no file location to open
			return;
		}
		
		// The path given is the panel file itself, not its folder, and true is passed along as the
		// second argument.
		OpenDirectoryUtils.openDirectory(customPanelFileLocation, true);
	}
	
	/**
	 * <p>
	 * Method for getting the location of the current CustomPanel file open in the CustomPanelEditor
	 * related to this toolbar
	 * </p>
	 * <p>
	 * @return {@link String} absolute path of the CustomPanel file, or null if there is none
	 */
	private String getCustomPanelFileLocation() {
		
		// Each step can be missing: no toolbar, no editor for its glass, no grid or file handler,
		// or a file no longer on disk; each gives null.
		if (parentToolbar != null) {
			
			CustomPanelEditorUI editor = CustomPanelEditorUI.getEditor(parentToolbar.getGlass());
			if (editor != null) { // Is there a CustomPanelEditorUI?
				
				GridPanel gridPanel = editor.getGrid();
				if (gridPanel != null && gridPanel.getFileHandler() != null) { // Also, is there an associated file handler?
					
					File customPanelFile = gridPanel.getFileHandler().getOriginalFile(); // Get the originally open CustomPanel file
					
					if (customPanelFile != null && customPanelFile.exists()) { // Does the CustomPanel file exist at the time of checking?
						
						return customPanelFile.getAbsolutePath(); // Return the path of the CustomPanel file itself
					}
				}
			}
		}
		
		return null; // No file location found, return null
	}
}
