/*
 * Handles a parameterized workbench command by building a GPIEvent from a trigger ID and an
 * optional state, then passing it to gpiNotify on one GPI service. The execution-context parameter
 * picks that service: "Active Editor" uses the active editor's local service when the editor
 * provides one, and any other value or no value uses the global service. If there is no trigger
 * ID, or no service is found, nothing is sent.
 */
package com.tallarix.rice.graphnav.gpiserver;

import com.tallarix.common.oglml.smartgpi.GPIEvent;
import com.tallarix.common.oglml.smartgpi.GPIService;
import com.tallarix.common.oglml.smartgpi.ILocalGPIServiceProvider;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * An Eclipse command to fire a GPI event/trigger in the global service or in the active editor's local service
 */
public class FireGPITrigger extends AbstractHandler implements IHandler {
    /**
     * Parameter IDs read from the execution event; FireGPITriggerConfigPage stores its
     * parameterizations under these same IDs, so the two classes must stay in step.
     */
    public static final String GPI_TRIGGER_ID = "com.tallarix.rice.gpi.TriggerID"; //$NON-NLS-1$
    public static final String GPI_STATE_ID = "com.tallarix.rice.gpi.StateID"; //$NON-NLS-1$
    public static final String GPI_EXECUTION_CONTEXT = "com.tallarix.rice.gpi.ExecutionContext"; //$NON-NLS-1$

    /**
     * Labels shown in the config page's combo and compared here with equals, so renaming one
     * changes which service a saved binding uses.
     */
    public static final String CONTEXT_ALL_EDITORS = "All Editors"; //$NON-NLS-1$
    public static final String CONTEXT_ACTIVE_EDITOR = "Active Editor"; //$NON-NLS-1$

    public FireGPITrigger() {
        super();
    }
    /* (non-Javadoc)
     * @see org.eclipse.core.commands.AbstractHandler#execute(org.eclipse.core.commands.ExecutionEvent)
     */
    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException {
        String triggerID = event.getParameter(GPI_TRIGGER_ID);
        // Without a trigger ID there is nothing to fire, so the command does nothing.
        if (triggerID == null) {
            return null;
        }
        String triggerState = event.getParameter(GPI_STATE_ID);
        String executionContext = event.getParameter(GPI_EXECUTION_CONTEXT);
        if (executionContext == null) {
            executionContext = CONTEXT_ALL_EDITORS;
        }
        GPIEvent triggerEvent = new GPIEvent(triggerID,triggerState);
        GPIService service = null;
        // Any other value, such as an unknown label, takes the else branch and goes to the global
        // service.
        if (executionContext.equals(CONTEXT_ACTIVE_EDITOR)) {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            // A window without an open page has no active editor either.
            if (window != null && window.getActivePage() != null) {
                IEditorPart part = window.getActivePage().getActiveEditor();
                // An editor that is not an ILocalGPIServiceProvider leaves service null, so the
                // event is dropped rather than sent globally.
                if (part instanceof ILocalGPIServiceProvider) {
                    service = ((ILocalGPIServiceProvider) part).getLocalGPIService();
                }
            }
        } else {
            service = GPIService.getGlobalService();
        }
        if (service != null) {
            service.gpiNotify(triggerEvent);
        }
        return null;
    }
}
