package com.tallarix.rice.graphnav.extendedtags.browsers;

import org.eclipse.swt.widgets.Composite;

/**
 * An extension interface for adding subpages to the Browser preferences page.
 *
 */
public interface IBrowserPreferencesSubpage
{
    /**
     * Implementors must implement a method to load preferences to initialize control contents to their
     * proper default values.
     */
    public void loadPrefs();
    
    /**
     * Implementors must implement a method to save preferences. 
     */
    public void savePrefs();
    
    /**
     * Implementors must implement a method to set their controls to default values.
     */
    public void performDefaults();
    
    /**
     * Implementors must implement a method to check if clicking ok indicates that a restart should
     * be requested.
     * 
     * @return boolean whether user should be prompted to restart dash viewer. A restart may be
     *          applicable based on what option is selected.
     */
    public boolean checkRestart();
    
    /**
     * Implementors must implement a method to create and add the contents of the 
     * subpage building this wizard page from. 
     * 
     * @param parent Composite that is the parent of this composite
     */
    public void appendContents(Composite parent);
}
