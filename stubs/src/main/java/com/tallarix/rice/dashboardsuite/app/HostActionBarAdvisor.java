/* Stand-in for the maker's host program (see README, "Stand-ins"): plain, with only what the plug-in needs to run. */
package com.tallarix.rice.dashboardsuite.app;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.actions.ActionFactory.IWorkbenchAction;
import org.eclipse.ui.actions.ContributionItemFactory;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * The workbench's standard actions in the program's menus (File, Edit, Window) and tool bar. Each
 * has an "additions" group where plug-ins contribute; plug-in menus go between Edit and Window.
 */
public class HostActionBarAdvisor extends ActionBarAdvisor {
	private IWorkbenchAction newWizardDropDown, save, saveAs, close, quit;
	private IWorkbenchAction undo, redo, cut, copy, paste, preferences;

	public HostActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void makeActions(IWorkbenchWindow window) {
		// registered for its key binding; the File > New menu shows the wizard short list and "Other..."
		add(ActionFactory.NEW.create(window));
		newWizardDropDown = add(ActionFactory.NEW_WIZARD_DROP_DOWN.create(window));
		save = add(ActionFactory.SAVE.create(window));
		saveAs = add(ActionFactory.SAVE_AS.create(window));
		close = add(ActionFactory.CLOSE.create(window));
		quit = add(ActionFactory.QUIT.create(window));
		undo = add(ActionFactory.UNDO.create(window));
		redo = add(ActionFactory.REDO.create(window));
		cut = add(ActionFactory.CUT.create(window));
		copy = add(ActionFactory.COPY.create(window));
		paste = add(ActionFactory.PASTE.create(window));
		preferences = add(ActionFactory.PREFERENCES.create(window));
	}

	private IWorkbenchAction add(IWorkbenchAction action) {
		register(action);
		return action;
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		MenuManager file = new MenuManager("&File", IWorkbenchActionConstants.M_FILE);
		MenuManager newMenu = new MenuManager("&New", ActionFactory.NEW.getId());
		newMenu.add(ContributionItemFactory.NEW_WIZARD_SHORTLIST.create(window()));
		file.add(newMenu);
		file.add(new Separator());
		file.add(save);
		file.add(saveAs);
		file.add(new Separator());
		file.add(close);
		file.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		file.add(new Separator());
		file.add(quit);

		MenuManager edit = new MenuManager("&Edit", IWorkbenchActionConstants.M_EDIT);
		edit.add(undo);
		edit.add(redo);
		edit.add(new Separator());
		edit.add(cut);
		edit.add(copy);
		edit.add(paste);
		edit.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

		MenuManager window = new MenuManager("&Window", IWorkbenchActionConstants.M_WINDOW);
		MenuManager showView = new MenuManager("Show &View");
		showView.add(ContributionItemFactory.VIEWS_SHORTLIST.create(window()));
		window.add(showView);
		window.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		window.add(new Separator());
		window.add(preferences);

		menuBar.add(file);
		menuBar.add(edit);
		menuBar.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menuBar.add(window);
	}

	private IWorkbenchWindow window() {
		return getActionBarConfigurer().getWindowConfigurer().getWindow();
	}

	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
		IToolBarManager main = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		main.add(newWizardDropDown);
		main.add(save);
		main.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		coolBar.add(new ToolBarContributionItem(main, "main"));
	}
}
