/*
 * Turns lock, fullscreen and exit elements into buttons; the node name is matched
 * case-insensitively, and any other name gives an empty array. The lock and fullscreen buttons run
 * workbench commands through IHandlerService. The exit button, after an optional confirm prompt,
 * closes the editor through the IWindowManager OSGi service, the enclosing workbench window, or
 * the whole workbench, depending on the level attribute. Each workbench action re-posts itself to
 * Display.getDefault() with asyncExec when called off the SWT thread, and does nothing once the
 * display is disposed.
 */
package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.lnf.UIUtils;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.swing.AbstractElementFactory;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;
import com.tallarix.rice.dashboardsuite.Activator;
import com.tallarix.rice.dashboardsuite.system.IWindowManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.osgi.framework.ServiceReference;
import org.w3c.dom.Element;

public class ScreenLockElementFactory extends AbstractElementFactory {
    /**
     * A null window closes the whole workbench; otherwise only that window is closed.
     * Display.getCurrent() is null off the SWT UI thread, so the call is re-posted there.
     */
    private void exitWindow(final IWorkbenchWindow window) {
        if ((Display.getCurrent() == null) && (!Display.getDefault().isDisposed())) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    exitWindow(window);
                }
            });
            return;
        }

        // On the UI thread, a disposed display means shutdown is under way, so nothing is closed.
        if (Display.getCurrent().isDisposed()) {
            return;
        }
        if (window == null) {
            PlatformUI.getWorkbench().close();
        } else {
            window.close();
        }
    }

    private void toggleFullScreen() {
        if ((Display.getCurrent() == null) && (!Display.getDefault().isDisposed())) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    toggleFullScreen();
                }
            });
            return;
        }

        if (Display.getCurrent().isDisposed()) {
            return;
        }
        // Without a handler service there is no way to run the command, so the call ends quietly.
        final IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);

        if (handlerService == null) {
            return;
        }

        // All four command exceptions are swallowed, so an undefined, disabled or unhandled
        // command leaves the button with no visible effect.
        try {
            handlerService.executeCommand(
                    "com.tallarix.rice.dashboardsuite.commands.fullScreenCommand", null);
        } catch (ExecutionException e) {
        } catch (NotDefinedException e) {
        } catch (NotEnabledException e) {
        } catch (NotHandledException e) {
        }
    }

    /**
     * Follows the same thread hop and disposal checks as toggleFullScreen, but runs the lock
     * command.
     */
    private void lockScreen() {
        if ((Display.getCurrent() == null) && (!Display.getDefault().isDisposed())) {
            Display.getDefault().asyncExec(new Runnable() {
                @Override
                public void run() {
                    lockScreen();
                }
            });
            return;
        }

        if (Display.getCurrent().isDisposed()) {
            return;
        }
        final IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);

        if (handlerService == null) {
            return;
        }

        try {
            handlerService.executeCommand(
                    "com.tallarix.rice.dashboardsuite.commands.lockScreenCommand", null);
        } catch (ExecutionException e) {
        } catch (NotDefinedException e) {
        } catch (NotEnabledException e) {
        } catch (NotHandledException e) {
        }
    }

    @Override
    public Component[] getStyledElement(final Element element, IStyledElementContext context) throws OGLMLException {
        // Lower-casing lets "Lock" or "FULLSCREEN" match the same branches as the lower-case
        // names.
        String nodeType = element.getNodeName().toLowerCase();

        // The name attribute, after fixID, becomes the button label for all three kinds.
        final String labelName = StringFixerRegistry.getSingleton().fixID(element.getAttribute("name"), context);

        final boolean lock = "lock".equals(nodeType);
        final boolean fullScreen = "fullscreen".equals(nodeType);
        final boolean exit = "exit".equals(nodeType);

        AbstractButton button = null;

        if (lock) {
            button = new JButton(labelName);
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    lockScreen();
                }
            });

            try {
                button.setIcon(new ImageIcon(ImageIO.read(
                        getClass().getResource("lockicon.png")
                )));
            } catch (IOException e) {
                // Unreadable icon, keep the button without one.
            }

        } else if (fullScreen) {
            button = new JButton(labelName);
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent arg0) {
                    toggleFullScreen();
                }
            });
        } else if (exit) {
            button = new JButton(labelName);
            // The button is passed to doExit so it can find its root pane and the editor component
            // to close.
            final AbstractButton fButton = button;
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent arg0) {
                    doExit(fButton, element, context);
                }
            });
        }

        // Only a created button is styled; unknown node names fall through to the empty array.
        if (button != null) {
            fixComponentStyle(element, context, button);

            return new Component[]{button};
        } else {
            return new Component[0];
        }
    }

    /**
     * The prompt is shown only when the attribute exists and fixID gives a non-empty string. Only
     * an explicit No cancels, because closing the dialog returns CLOSED_OPTION and the exit goes
     * ahead.
     */
    private void doExit(final JComponent fButton, final Element element,
                        final IStyledElementContext context) {
        String prompt = null;
        if (element.hasAttribute("prompt"))
            prompt = StringFixerRegistry.getSingleton().fixID(element.getAttribute("prompt"), context);

        // A button that is not inside a root pane does nothing when clicked.
        JRootPane root = SwingUtilities.getRootPane(fButton);
        if (root != null) {
            if (prompt != null && !prompt.isEmpty()) {
                if (JOptionPane.showConfirmDialog(root, prompt, "Exit DashBoard",
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.NO_OPTION) {
                    return;
                }
            }

            // "panel" reveals the listed objects and then closes the editor. On a touch UI no
            // other level acts. Otherwise "window" closes the workbench window of the root pane's
            // "part" client property, and any other value, including empty, closes the whole
            // workbench.
            String exitLevel = StringFixerRegistry.getSingleton().fixID(element.getAttribute("level"), context);

            if ("panel".equals(exitLevel)) {
                if (element.hasAttribute("openobjectid")) {
                    String[] revealIDs;
                    // Blank ids are skipped. An OGLMLException stops the remaining reveals
                    // silently, but the panel is still closed afterwards.
                    revealIDs = ExternalRevealElementFactory.getRevealIDs(element, "openobjectid", context);

                    if (revealIDs != null) {
                        try {
                            for (final String id : revealIDs) {
                                if (id.trim().length() > 0) {
                                    ExternalRevealElementFactory.revealElements(id, context);
                                }
                            }
                        } catch (OGLMLException e) {
                        }
                    }
                }

                exitPanel(fButton);
            } else if (!UIUtils.isTouchUI()) {
                if ("window".equals(exitLevel)) {
                    if (root != null) {
                        Object partObj = root.getClientProperty("part");

                        if (partObj instanceof IWorkbenchPart) {
                            IWorkbenchWindow window =
                                    ((IWorkbenchPart) partObj).getSite().getWorkbenchWindow();

                            if (window != null) {
                                exitWindow(window);
                            }

                        }
                    }
                } else {
                    exitWindow(null);
                }
            }

        }
    }

    /**
     * Looks up IWindowManager through the bundle context and asks it to close the editor holding
     * comp. ungetService sits in finally so the service reference is released even if closeEditor
     * throws.
     */
    private void exitPanel(Component comp) {
        ServiceReference<IWindowManager> ref = Activator.getBundleContext()
                .getServiceReference(IWindowManager.class);
        if (ref != null) {
            IWindowManager wm = Activator.getBundleContext().getService(ref);
            if (wm != null) {
                try {
                    wm.closeEditor(comp);
                } finally {
                    Activator.getBundleContext().ungetService(ref);
                }
            }
        }
    }
}
