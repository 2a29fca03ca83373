package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.lnf.UIUtils;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.swing.AbstractElementFactory;
import com.tallarix.common.util.IMustBeClosed;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;
import com.tallarix.rice.dashboardsuite.system.DBHelper;
import com.tallarix.rice.dashboardsuite.system.IWindowManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.JButton;

import org.w3c.dom.Element;

/**
 * An {@link AbstractElementFactory} to handle a navigator element.
 *
 */
public class DBSystemElementFactory extends AbstractElementFactory implements PropertyChangeListener, IMustBeClosed {

	/** Tag name for the system navigation element. */
	public static final String TAG_NAME = "nav";
	
	/** ArrayList list of all the navigation buttons .*/
	public static ArrayList<AbstractButton> navButtonList = new ArrayList<AbstractButton>();
	
	/** Whether navigation bar should be shown. */
	public static boolean showNav = true;
	
	@Override
	public Component[] getStyledElement(Element element, final IStyledElementContext context) throws OGLMLException {
		String nodeType = element.getNodeName().toLowerCase();
		final String labelName = StringFixerRegistry.getSingleton().fixID(element.getAttribute("name"), context);
		boolean nav = TAG_NAME.equals(nodeType);
		AbstractButton button = null;
		
		if(nav) {
			// Marks the element so other code can tell a navigation button was built from it.
			element.setAttribute("navButtonUsed", "true");
			
			// Creating a nav element always shows the bar, whatever the shared showNav flag held.
			showNavigation(true);
			button = new JButton(labelName);
			
			button.setIcon(UIUtils.getCloseNavigationIcon());
			
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// showNav is static, so a click on any nav button flips the state for all of
					// them.
					showNav = !showNav;
					updateNavButtonIcons();
					showNavigation(showNav); 
				}
			});
			button.setBorderPainted(false);
			button.setBorder(null);
			// The list is static and only ever grows here, so icons are updated on every button
			// ever created.
			navButtonList.add(button);
			
			// Window manager changes to the nav property come back through propertyChange to keep
			// icons in step.
			DBHelper.getDefault().getWindowManager().addPropertyChangeListener(TAG_NAME, this);
		}
		
		if(button != null) {
			fixComponentStyle(element, context, button);
			return new Component[]{button};
		}
		// Any tag other than nav yields an empty array, not null.
		return new Component[0];
	}
	/**
	 * Hides or shows the navigation bar.
	 * @param show whether the nav bar should be visible.
	 */
	private void showNavigation(boolean show) {
		IWindowManager wm = DBHelper.getDefault().getWindowManager();
		if(wm != null)
			wm.setNavigationBarVisible(show);
	}
	
	/**
	 * Updates the icons of navigation buttons.
	 */
	private void updateNavButtonIcons() {
		for(AbstractButton btn : navButtonList) {
			if (! showNav ){
				btn.setIcon(UIUtils.getOpenNavigationIcon());
			} else {
				btn.setIcon(UIUtils.getCloseNavigationIcon());
			}
		}
	}
	
	/**
	 * Listen for a property change to the <code>DBSystemElementFactory</code>.
	 * @param e PropertyChangeEvent fired from WindowManager.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		// Only Boolean values are used; any other new value is ignored.
		if(e.getNewValue() instanceof Boolean) {
			Boolean newValue = (Boolean)e.getNewValue();
			showNav = newValue.booleanValue();
			updateNavButtonIcons();
		}
	}

	/**
	 * To close the factory.
	 */
	public void close() {
		// Unlike showNavigation, this assumes the window manager is not null.
		DBHelper.getDefault().getWindowManager().removePropertyChangeListener(this);
	}
}
