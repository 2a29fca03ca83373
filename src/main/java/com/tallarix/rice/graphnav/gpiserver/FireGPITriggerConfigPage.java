/*
 * Wizard page where the user sets the parameters for a FireGPITrigger key or mouse binding: a
 * trigger ID, an optional state and the execution context. setParameterizations should come before
 * createControl, because existing values fill the widgets there. setCommand must come before the
 * first edit, because the command supplies the IParameter descriptors used when the values are
 * rebuilt. Each edit in a text field or the combo calls handleSelectionChanged, which replaces the
 * parameterizations array and marks the page complete only when the trigger is not blank.
 * getParameterizations returns whichever array was last passed in or built.
 */
package com.tallarix.rice.graphnav.gpiserver;

import com.tallarix.rice.keymaps.commandconfig.IParameterizationProvider;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Configuration UI for setting up a GPI trigger shortcut key/mouse combination
 */
public class FireGPITriggerConfigPage extends WizardPage implements IParameterizationProvider {
    private Text gpiTrigger;
    private Text gpiState;
    private Combo executionContext;
    private Command command;
    /**
     * Null until setParameterizations is called or the user enters a non-blank trigger.
     */
    private Parameterization[] parameterizations;

    public FireGPITriggerConfigPage() {
        super("Configure GPI Trigger Shortcut"); //$NON-NLS-1$
        setDescription("Confiure GPI Trigger Shortcut within DashBoard"); //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    @Override
    public void createControl(Composite parent) {
        Composite prefComposite = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(2,false);
        prefComposite.setLayout(gl);
        Label label = new Label(prefComposite, SWT.NONE);
        label.setText("GPI Trigger:");
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
        gpiTrigger = new Text(prefComposite, SWT.BORDER);
        gpiTrigger.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

        label = new Label(prefComposite, SWT.NONE);
        label.setText("State:");
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
        gpiState = new Text(prefComposite, SWT.BORDER);
        gpiState.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

        label = new Label(prefComposite, SWT.NONE);
        label.setText("Execution Level:");
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
        // READ_ONLY limits the choice to the two context labels, which are the exact strings
        // FireGPITrigger compares against.
        executionContext = new Combo(prefComposite, SWT.BORDER | SWT.READ_ONLY);
        executionContext.setItems(new String[] { FireGPITrigger.CONTEXT_ALL_EDITORS,FireGPITrigger.CONTEXT_ACTIVE_EDITOR});
        // Defaults to "All Editors", the same context FireGPITrigger uses when none is given.
        executionContext.select(0);
        executionContext.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));

        if (parameterizations != null) {
            for (Parameterization p: parameterizations) {
                IParameter pDesc = p.getParameter();
                if (FireGPITrigger.GPI_TRIGGER_ID.equals(pDesc.getId())) {
                    gpiTrigger.setText(p.getValue());
                } else if (FireGPITrigger.GPI_STATE_ID.equals(pDesc.getId())) {
                    gpiState.setText(p.getValue());
                } else if (FireGPITrigger.GPI_EXECUTION_CONTEXT.equals(pDesc.getId())) {
                    // Matches the stored value against the items by exact string; a value matching
                    // neither keeps index 0 selected.
                    for (int i=0; i < executionContext.getItemCount(); i++) {
                        if (executionContext.getItem(i).equals(p.getValue())) {
                            executionContext.select(i);
                            break;
                        }
                    }
                }
            }
        }
        // The listeners are attached after the prefill, so setting the text above does not run
        // handleSelectionChanged, and the array passed in stays unchanged until the user edits.
        gpiTrigger.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                handleSelectionChanged();
            }
        });
        gpiState.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                handleSelectionChanged();
            }
        });
        executionContext.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                handleSelectionChanged();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
                handleSelectionChanged();
            }
        });

        setControl(prefComposite);
    }

    /* (non-Javadoc)
     * @see com.tallarix.rice.keymaps.commandconfig.IParameterizationProvider#setCommand(org.eclipse.core.commands.Command)
     */
    @Override
    public void setCommand(Command command) {
        this.command = command;
    }

    /* (non-Javadoc)
     * @see com.tallarix.rice.keymaps.commandconfig.IParameterizationProvider#getParameterizations()
     */
    @Override
    public Parameterization[] getParameterizations() {
        return parameterizations;
    }

    /* (non-Javadoc)
     * @see com.tallarix.rice.keymaps.commandconfig.IParameterizationProvider#setParameterizations(org.eclipse.core.commands.Parameterization[])
     */
    @Override
    public void setParameterizations(Parameterization[] parameterizations) {
        this.parameterizations = parameterizations;
    }
    /**
     * Rebuilds the command parameterizations from the current UI values.
     */
    private void handleSelectionChanged() {
        boolean validSelection = false;
        String trigger = gpiTrigger.getText();
        String state = gpiState.getText();
        String ec = null;
        // getSelectionIndex returns -1 when nothing is selected, in which case the all-editors
        // context is used.
        int selIndex = executionContext.getSelectionIndex();
        if (selIndex >= 0) {
            ec = executionContext.getItem(selIndex);
        } else {
            ec = FireGPITrigger.CONTEXT_ALL_EDITORS;
        }
        // A blank or whitespace-only state becomes null, so no state parameter is stored.
        if (state == null || state.trim().isEmpty()) {
            state = null;
        }
        if (trigger != null && !trigger.trim().isEmpty()) {
            try {
                trigger = trigger.trim();
                // The trigger goes at index 0 and the context at index 1. The state goes at index
                // 2 only when one is present. For example, trigger " T1 " with an empty state
                // gives two entries: "T1" and "All Editors".
                if (state == null) {
                    parameterizations = new Parameterization[2];
                } else {
                    parameterizations = new Parameterization[3];
                    // getParameter throws NotDefinedException when the command lacks that
                    // parameter. The catch below then leaves validSelection false, so the page
                    // shows the error.
                    IParameter param = command.getParameter(FireGPITrigger.GPI_STATE_ID);
                    parameterizations[2] = new Parameterization(param,state);
                }
                IParameter param = command.getParameter(FireGPITrigger.GPI_TRIGGER_ID);
                parameterizations[0] = new Parameterization(param,trigger);
                param = command.getParameter(FireGPITrigger.GPI_EXECUTION_CONTEXT);
                parameterizations[1] = new Parameterization(param,ec);
                validSelection = true;
                setMessage("Confiure GPI Trigger Shortcut within DashBoard"); //$NON-NLS-1$
                setPageComplete(true);
            } catch (NotDefinedException e) {
                // ignore
            }
        }
        // Reached when the trigger is blank or a parameter is undefined; the error message is
        // shown and the wizard cannot finish.
        if (!validSelection) {
            setMessage("Please specify a GPI Trigger",IMessageProvider.ERROR); //$NON-NLS-1$
            setPageComplete(false);
        }
    }
}
