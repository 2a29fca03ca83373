/* Stand-in for the maker's host program (see README, "Stand-ins"): plain, with only what the plug-in needs to run. */
package com.tallarix.rice.dashboardsuite.app;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** Lock-screen command: covers the active window with a modal lock shell until Unlock is pressed. */
public class LockScreenHandler extends AbstractHandler {

	@Override
	public Object execute(ExecutionEvent event) {
		Shell owner = FullScreenHandler.window(event).getShell();
		Shell lock = new Shell(owner, SWT.APPLICATION_MODAL | SWT.NO_TRIM | SWT.ON_TOP);
		lock.setText("Locked");
		lock.setLayout(new GridLayout(1, false));
		Label label = new Label(lock, SWT.CENTER);
		label.setText("DashBoard is locked");
		label.setLayoutData(new GridData(SWT.CENTER, SWT.END, true, true));
		Button unlock = new Button(lock, SWT.PUSH);
		unlock.setText("Unlock");
		unlock.setLayoutData(new GridData(SWT.CENTER, SWT.BEGINNING, true, true));
		unlock.addListener(SWT.Selection, e -> lock.dispose());
		lock.setBounds(owner.getBounds());
		lock.open();
		return null;
	}
}
