/*
 * Preference page that edits two values in the GNActivator preference store: whether the global
 * GPI listener is enabled and which port it listens on. loadPrefs copies the stored values into
 * the checkbox and spinner, falling back to disabled and 7788. savePrefs copies them back and
 * persists the store when it has unsaved changes. Apply and OK both save and then call
 * GPIServerActivator.update, which starts, restarts or stops the server from the values just
 * saved. The port spinner is enabled only while the checkbox is ticked.
 */
package com.tallarix.rice.graphnav.gpiserver;

import com.tallarix.rice.graphnav.GNActivator;

import java.io.IOException;

import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preferences configuration UI for the GPI global server
 */
public class GPIPreferencesPage extends PreferencePage implements
        IWorkbenchPreferencePage {
    /**
     * Resolved on the first loadPrefs or savePrefs call and reused afterwards.
     */
    private IPreferenceStore preferences;
    private Button enableGPIServer;
    private Spinner portSpinner;

    @Override
    protected void performDefaults() {
        // The widgets are null until createContents runs, so each one is checked before use.
        if (enableGPIServer != null) {
            enableGPIServer.setSelection(false);
        }
        if (portSpinner != null) {
            // Only the widgets change here; nothing reaches the store until Apply or OK calls
            // savePrefs.
            portSpinner.setSelection(7788);
            portSpinner.setEnabled(false);
        }
        super.performDefaults();
    }

    @Override
    public void init(IWorkbench workbench) {
        // If the widgets do not exist yet, this call only resolves the store; createContents calls
        // loadPrefs again to fill them.
        loadPrefs();
    }
    public void loadPrefs(){
        if (preferences == null) {
            preferences = GNActivator.getDefault().getPreferenceStore();
        }
        //check if preferences and ui elements are set
        if (preferences != null && enableGPIServer != null && portSpinner != null) {
            //load enable/disable GPI server
            if (preferences.contains(GPIServerActivator.PROP_GPI_ENABLED)) {
                enableGPIServer.setSelection(preferences.getBoolean(GPIServerActivator.PROP_GPI_ENABLED));
            } else {
                enableGPIServer.setSelection(false);
            }
            //check if specific GPI server port defined
            if (preferences.contains(GPIServerActivator.PROP_GPI_PORT)) {
                portSpinner.setSelection(preferences.getInt(GPIServerActivator.PROP_GPI_PORT));
            } else {
                portSpinner.setSelection(7788);
            }
            // Applies the same rule as the checkbox listener, so the spinner matches the loaded
            // enabled state.
            portSpinner.setEnabled(enableGPIServer.getSelection());
        }
    }
    public void savePrefs() {
        if (preferences == null) {
            preferences = GNActivator.getDefault().getPreferenceStore();
        }
        if (enableGPIServer != null && portSpinner != null) {
            preferences.setValue(GPIServerActivator.PROP_GPI_ENABLED, enableGPIServer.getSelection());
            preferences.setValue(GPIServerActivator.PROP_GPI_PORT, portSpinner.getSelection());
        }
        // Only an IPersistentPreferenceStore can be written out. An IOException is ignored, so
        // Apply or OK still goes on to update the server.
        if (preferences.needsSaving()) {
            if (preferences instanceof IPersistentPreferenceStore) {
                try {
                    ((IPersistentPreferenceStore) preferences).save();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
    @Override
    protected Control createContents(Composite parent) {
        Composite prefComposite = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(2,false);
        prefComposite.setLayout(gl);
        Label label = new Label(prefComposite, SWT.NONE);
        label.setText("Global GPI Listener:");
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
        enableGPIServer = new Button(prefComposite, SWT.CHECK);
        enableGPIServer.setText("Enable");
        enableGPIServer.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));

        label = new Label(prefComposite, SWT.NONE);
        label.setText("Listen Port:");
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
        portSpinner = new Spinner(prefComposite, SWT.BORDER);
        // The range covers every TCP port number, 0 included.
        portSpinner.setMinimum(0);
        portSpinner.setMaximum(65535);
        portSpinner.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
        enableGPIServer.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                portSpinner.setEnabled(enableGPIServer.getSelection());
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                widgetSelected(e);
            }
        });
        loadPrefs();
        return prefComposite;
    }
    @Override
    protected void performApply() {
        savePrefs();
        // update reads the enabled flag and port from the store, so it has to run after savePrefs
        // to see the new values.
        GPIServerActivator.getDefault().update();
        super.performApply();
    }
    @Override
    public boolean performOk() {
        savePrefs();
        GPIServerActivator.getDefault().update();
        return super.performOk();
    }
}
