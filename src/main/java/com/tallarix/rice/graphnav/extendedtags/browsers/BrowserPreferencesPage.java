/*
 * Shows a preference page where the user picks the default browser type (Chromium, System or
 * JavaFX) and where registered subpages add their own controls below it. Subpages are held in a
 * static list that every instance of the page shares. createContents builds the controls and then
 * calls loadPrefs. performDefaults resets the controls, and performOk calls savePrefs and then
 * checkRestart. Each of these steps first handles the combo box and then calls every subpage in
 * the order it was registered. A change of default browser is written to the activator's
 * preference store, and the factory provider is told to update.
 */
package com.tallarix.rice.graphnav.extendedtags.browsers;

import com.tallarix.rice.graphnav.GNActivator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BrowserPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage
{
    /**
     * Key under which the chosen default is stored; its value is the combo box text, so it is
     * normally one of the three type names.
     */
    public static final String PROP_BROWSER_CHOSEN_DEFAULT = "browser.default";
    
    /**
     * Static, so all page instances share it. Registration order decides the order in which
     * subpage controls are appended, loaded, saved, reset and asked about restarts.
     */
    protected static final ArrayList<IBrowserPreferencesSubpage> subpages = new ArrayList<>();
    
    /**
     * Combo box items in index order; index 0 is the fallback and default selection used elsewhere
     * in this class.
     */
    private static final String[] AVAILABLE_BROWSER_TYPES = new String[] { "Chromium", "System", "JavaFX" };
    private static final Logger logger = LoggerFactory.getLogger(BrowserPreferencesPage.class);
    
    protected Combo browserTypeComboBox;
    private final IPreferenceStore preferences;
    /**
     * Set by checkRestart when a subpage asks for a restart, and cleared again before the popup is
     * shown.
     */
    private boolean needsRestart = false;
    
    /**
     * Creates an new instance of BrowserPreferencesPage
     */
    public BrowserPreferencesPage()
    {
        this.preferences = GNActivator.getDefault().getPreferenceStore();
    }
    
    @Override
    public void init(IWorkbench workbench)
    {
    }
    
    /**
     * Loads the preference values.
     */
    void loadPrefs()
    {
        // The combo box is loaded first, then each subpage in registration order.
        getChosenDefaultBrowserTypePreferences();
        
        for(IBrowserPreferencesSubpage subpage : subpages)
        {
            subpage.loadPrefs();
        }
    }
    
    /**
     * Save the preference values.
     */
    void savePrefs()
    {
        // The combo box is null before createContents and may already be disposed. In either case
        // the default browser is left untouched, but the subpages below still save.
        if(browserTypeComboBox != null && !browserTypeComboBox.isDisposed())
        {
            final String previousDefault = preferences.getString(PROP_BROWSER_CHOSEN_DEFAULT);
            final String newDefault = browserTypeComboBox.getText();
            
            // The comparison ignores case, so stored "system" and a selection of "System" count as
            // unchanged. The factory provider is updated only on a real change.
            if(previousDefault != null && newDefault != null && !newDefault.equalsIgnoreCase(previousDefault))
            {
                preferences.setValue(PROP_BROWSER_CHOSEN_DEFAULT, newDefault);
                BrowserElementFactoryProvider.getInstance().updateDefaultBrowserFactory();
            }
        }
        
        for(IBrowserPreferencesSubpage subpage : subpages)
        {
            subpage.savePrefs();
        }
        
        // The store is written only when something changed and it supports persistence. An
        // IOException is logged and not rethrown, so performOk still completes.
        if(preferences.needsSaving() && preferences instanceof IPersistentPreferenceStore)
        {
            try
            {
                ((IPersistentPreferenceStore)preferences).save();
            }
            catch(IOException e)
            {
                logger.error("Error occurred while saving browser preferences.", e);
            }
        }
    }
    
    @Override
    protected void performDefaults()
    {
        if(browserTypeComboBox != null)
        {
            // Index 0 is "Chromium". The store is not touched until performOk saves.
            browserTypeComboBox.select(0);
        }
        
        for(IBrowserPreferencesSubpage subpage : subpages)
        {
            subpage.performDefaults();
        }
        
        super.performDefaults();
    }
    
    /**
     * Add the given subpage to the browser preferences page.
     * 
     * @param subpage an IBrowserPreferencesSubpage to add
     */
    public static void addBrowserPreferenceSubpage(IBrowserPreferencesSubpage subpage)
    {
        // A null subpage is ignored. Duplicates are not checked, so the same subpage registered
        // twice gets every call twice.
        if(subpage != null)
        {
            subpages.add(subpage);
        }
    }
    
    /**
     * This method gets previously chosen default browser type preference from the
     * preference manager and sets the choice box appropriately.
     */
    private void getChosenDefaultBrowserTypePreferences()
    {
        if(browserTypeComboBox != null)
        {
            // Used when nothing is stored or the stored value matches no item.
            int selectedIndex = 0;
            
            if(preferences.contains(PROP_BROWSER_CHOSEN_DEFAULT))
            {
                final String defaultBrowserTypeString = preferences.getString(PROP_BROWSER_CHOSEN_DEFAULT);
                                
                // The match is case sensitive. For example, a stored "JavaFX" selects index 2, but
                // a stored "javafx" falls back to index 0.
                if(Arrays.asList(AVAILABLE_BROWSER_TYPES).contains(defaultBrowserTypeString))
                {
                    selectedIndex = Arrays.asList(AVAILABLE_BROWSER_TYPES).indexOf(defaultBrowserTypeString);
                }
            }
            
            browserTypeComboBox.select(selectedIndex);
        }
    }

    /**
     * Create the contents of this browser preferences page.
     * 
     * @return Control that is created
     */
    @Override
    protected Control createContents(Composite parent)
    {
        final Composite prefComposite = new Composite(parent, SWT.NONE);
        // Two columns of equal width: the label goes in the first and the combo box in the second,
        // and subpages add their controls to the same grid.
        prefComposite.setLayout(new GridLayout(2, true));
        
        final Label defaultBrowserLabel = new Label(prefComposite, SWT.NONE);
        defaultBrowserLabel.setText("Select Default Browser:");
        defaultBrowserLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
        
        // Read-only, so getText returns one of the items, or an empty string while nothing is
        // selected.
        browserTypeComboBox = new Combo(prefComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
        browserTypeComboBox.setItems(AVAILABLE_BROWSER_TYPES);
        
        for(IBrowserPreferencesSubpage subpage : subpages)
        {
            subpage.appendContents(prefComposite);
        }
        
        // Must run after the combo box exists and the subpages have appended their controls,
        // because loading skips the combo box while it is null.
        loadPrefs();
        return prefComposite;
    }
    
    @Override
    public boolean performOk()
    {
        savePrefs();
        // Values are saved before any restart is offered, so they are already stored if the user
        // agrees to restart.
        checkRestart();
        return super.performOk();
    }
    
    /**
     * Calls the checkRestart method on all subpages and if any of them indicate that DashBoard
     * should be restarted for changes to take place, prompt the user for whether they want to
     * restart.
     */
    private void checkRestart()
    {
        for(IBrowserPreferencesSubpage subpage : subpages)
        {
            // Stops at the first subpage that returns true; later subpages are not asked.
            if(subpage.checkRestart())
            {
                needsRestart = true;
                break;
            }
        }
        
        if(!needsRestart)
        {
            return;   
        }
        
        // Cleared here so that a later OK does not prompt again unless a subpage asks again.
        needsRestart = false;
        displayRestartPopup();
    }
    
    /**
     * Displays a popup to the user asking whether they want to restart DashBoard. If they answer
     * yes, the workbench is restarted.
     */
    private void displayRestartPopup()
    {
        if(browserTypeComboBox == null || browserTypeComboBox.isDisposed())
        {
            // The combo box provides the shell for the dialog
            return;
        }
        
        // The combo box's shell parents the dialog. open blocks until the user answers, and the
        // restart is posted with asyncExec, so it runs only after the current event handling
        // returns.
        final MessageBox dialog = new MessageBox(browserTypeComboBox.getShell(), SWT.ICON_INFORMATION | SWT.YES | SWT.NO);
        dialog.setText("Restart Required");
        dialog.setMessage("This change requires DashBoard to restart.\nWould you like to restart now?");
        
        // open dialog and await user selection
        if(dialog.open() == SWT.YES)
        {
            // User clicked restart
            Display.getCurrent().asyncExec(() -> PlatformUI.getWorkbench().restart());
        }
    }
    
    /**
     * Returns whether a restart should occur or not
     * 
     * @return boolean whether DashBoard needs to restart
     */
    boolean getNeedsRestart()
    {
        return this.needsRestart;
    }
}
