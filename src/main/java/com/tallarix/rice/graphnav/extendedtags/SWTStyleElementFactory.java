/*
 * Builds an AWT panel that hosts SWT widgets, which subclasses create in createSWTComponents, and
 * picks one of two ways to embed them. On OS X, unless the swt.disabled system property is "true",
 * a ComponentTrackingShell is attached to the panel and creation runs from its shellCreated
 * callback. Elsewhere an AWT Canvas sized from the element's width and height is added, and once
 * the canvas is displayable CanvasHierarchyListener queues creation of an SWT shell on it on the
 * SWT display thread. A background image is cached in static fields shared by all instances, and
 * getErrorPanel builds a plain Swing fallback view.
 */
package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.connection.util.StringParseUtils;
import com.tallarix.common.graphnav.ui.GridGlass;
import com.tallarix.common.lnf.rice.util.ComponentTrackingShell;
import com.tallarix.common.lnf.rice.util.SafeSwingInvokeAndWait;
import com.tallarix.common.lnf.rice.util.integration.Platform;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.elementfactories.swing.AbstractElementFactory;
import com.tallarix.common.oglml.utils.BareBonesBrowserLaunch;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.eclipse.swt.awt.SWT_AWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public abstract class SWTStyleElementFactory extends AbstractElementFactory {
    /**
     * These statics are shared by every instance and subclass; once loadAttempted is true while
     * swtBGImage is still null, the image is never read again.
     */
    private static boolean loadAttempted = false;
    private static Image swtBGImage = null;
    private static Logger cat = LoggerFactory.getLogger(SWTStyleElementFactory.class);

    /**
     * Moves work between the AWT and SWT threads until the canvas can take a native shell.
     * runAWTInit posts run() to the SWT display when the canvas is displayable, and otherwise
     * installs itself as a hierarchy listener so the next hierarchy change retries. run() checks
     * again on the SWT thread and only then calls the wrapped runnable.
     */
    protected static class CanvasHierarchyListener implements HierarchyListener, Runnable {
        private Runnable myRunnable;
        private SWTDisposePanel panel;
        private Canvas canvas;
        /**
         * Volatile because run() reads it on the SWT thread while runAWTInit writes it on the AWT
         * side.
         */
        private volatile boolean listenerInstalled = false;

        public CanvasHierarchyListener(SWTDisposePanel panel, Runnable runnable, Canvas canvas) {
            this.panel = panel;
            this.canvas = canvas;
            myRunnable = runnable;
        }

        public void runAWTInit() {
            // A closed panel ends the retry cycle, so no shell is created for a closed view.
            if (panel.isClosed()) {
                return;
            }

            if (canvas.isDisplayable()) {
                // The listener is removed before posting, so later hierarchy events do not queue
                // creation a second time.
                if (listenerInstalled) {
                    canvas.removeHierarchyListener(this);
                    listenerInstalled = false;
                }

                Display.getDefault().asyncExec(this);
            } else {
                // If newly found to be not-displayable, add listener to find out when it is
                if (!listenerInstalled) {
                    listenerInstalled = true;
                    canvas.addHierarchyListener(this);
                }
            }
        }

        @Override
        public void hierarchyChanged(HierarchyEvent arg0) {
            runAWTInit();
        }

        @Override
        public void run() {
            if (panel.isClosed()) {
                return;
            }
            // The canvas can stop being displayable between the asyncExec post and this run, so
            // the check is repeated before any SWT work.
            if (!canvas.isDisplayable()) {
                // Check for displayability, possibly adding listener for hierarchy
                if (!listenerInstalled) {
                    // With no listener installed, runAWTInit is handed back through
                    // SafeSwingInvokeAndWait so the displayability check and any listener install
                    // happen on the Swing side.
                    SafeSwingInvokeAndWait.dispatch(new Runnable() {
                        @Override
                        public void run() {
                            runAWTInit();
                        }
                    });
                }
                return;
            } else {
                // Do specialized code now
                myRunnable.run();
            }
        }
    }

    /**
     * On the first call loadAttempted is false, so swt-bg.png is read. Every later call returns
     * the cached image, or null if that first read produced none.
     */
    protected Image getBackgroundImage() {
        swtBGImage = getBackgroundImage(loadAttempted, swtBGImage, "swt-bg.png", false);
        loadAttempted = true;
        return swtBGImage;
    }

    /**
     * Callers pass their cached state in and store the result. A non-null bgImage is returned
     * unchanged; a null image with hasLoaded true returns null without a new read. An IOException
     * is logged and gives null.
     */
    protected Image getBackgroundImage(
            boolean hasLoaded,
            Image bgImage,
            String bgImageName,
            boolean bgImageFileIsLocal
    ) {
        if (bgImage != null) {
            return bgImage;
        } else if (hasLoaded) {
            return null;
        }
        try {
            // Local images are resolved against the subclass, others against this class
            if (bgImageFileIsLocal) {
                // getClass() is the runtime subclass, so a local name resolves next to that
                // subclass rather than next to this class.
                return ImageIO.read(getClass().getResource(bgImageName));
            } else {
                return ImageIO.read(SWTStyleElementFactory.class.getResource(bgImageName));
            }
        } catch (IOException ex) {
            cat.error("An error occurred, could not retrieve background image.", ex);
            return null;
        }
    }

    /**
     * Stacks the title in grid row 0 and the message in row 1, inside an HTML editor pane where
     * each newline becomes a <br/>. When the element's url attribute resolves to a non-empty
     * string, a link label is added in row 3.
     */
    protected Component getErrorPanel(
            String errorTitle,
            String errorMessage,
            Element element,
            IStyledElementContext<Component> context
    ) {
        JPanel retPanel = new JPanel(new GridBagLayout());

        retPanel.setOpaque(true);
        retPanel.setBackground(Color.WHITE);
        retPanel.setForeground(Color.BLACK);

        JLabel lbl = new JLabel(errorTitle, SwingConstants.CENTER);

        context.getControlFormatter().formatControl("<bg#FFFFFF;fg#000000;size:bigger;font:bold>", lbl);

        retPanel.add(lbl, new GridBagConstraints(0, 0,
                1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        JEditorPane jep = new JEditorPane(
                "text/html",
                new StringBuilder("<html><body><center>").append(errorMessage.replace("\n", "<br/>")).append("</center></body></html>").toString());

        jep.setEditable(false);

        context.getControlFormatter().formatControl("<bg#FFFFFF;fg#000000;>", jep);

        // Weight 1.0 with HORIZONTAL fill stretches the message across the panel width, less 15
        // pixels on each side.
        retPanel.add(jep, new GridBagConstraints(0, 1,
                1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 15, 0, 15), 0, 0));

        // The url attribute passes through fixID first; a null or empty result adds no link.
        final String urlStr = StringFixerRegistry.getSingleton().fixID(element.getAttribute("url"), context);

        if (urlStr != null && !urlStr.isEmpty()) {


            lbl = new JLabel(urlStr, SwingConstants.CENTER);

            context.getControlFormatter().formatControl("<bg#FFFFFF;fg#0000FF;>", lbl);

            lbl.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    BareBonesBrowserLaunch.openURL(urlStr);
                }
            });

            retPanel.add(lbl, new GridBagConstraints(0, 3,
                    1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    new Insets(20, 0, 0, 0), 0, 0));

        }

        return retPanel;
    }

    /**
     * Hook for subclasses that need a different panel; the base version passes in the shared
     * background image.
     */
    protected SWTDisposePanel createDisposePanel(IStyledElementContext<Component> context) {
        return new SWTDisposePanel(context, getBackgroundImage());
    }

    /**
     * Returns the panel straight away in both branches; the SWT content is filled in later, once a
     * shell exists.
     */
    @Override
    public Component[] getStyledElement(final Element element, final IStyledElementContext<Component> context) throws OGLMLException {
        final SWTDisposePanel panel = createDisposePanel(context);
        // If on OS X, create a Shell on the panel
        if (Platform.isOSX() && !"true".equals(System.getProperty("swt.disabled"))) {
            // The reference is handed to the panel before the shell exists and is filled at the
            // end of this branch, once the anonymous shell is built.
            final AtomicReference<ComponentTrackingShell> ref = new AtomicReference<ComponentTrackingShell>();
            panel.setTrackingRef(ref);
            panel.setVisible(true);
            panel.setLayout(new BorderLayout());
            fixComponentStyle(element, context, panel);
            ComponentTrackingShell cts = new ComponentTrackingShell(panel) {
                @Override
                protected boolean updateDisplayableInAWT() {
                    // Reports the panel as not displayable while a visible GridGlass covers its
                    // root pane, even when the superclass says it is displayable.
                    boolean ret = super.updateDisplayableInAWT();
                    if (ret) {
                        GridGlass glass = GridGlass.getGridGlass(SwingUtilities.getRootPane(panel));
                        if (glass != null && glass.isVisible()) {
                            return false;
                        }
                    }
                    return ret;
                }

                protected void shellCreated(Composite top) {
                    try {
                        createSWTComponents(panel, top, element, context);
                        // The shell is set on the panel only when createSWTComponents succeeds; a
                        // failure is printed and the panel has no component.
                        panel.setComponent(top.getShell());
                    } catch (OGLMLException e) {
                        e.printStackTrace();
                    }
                }
            };
            ref.set(cts);
            return new Component[]{panel};
        } else {
            panel.setVisible(true);
            panel.setLayout(new BorderLayout());

            fixComponentStyle(element, context, panel);

            final Canvas canvas = new Canvas();
            panel.setCanvas(canvas);
            // A zero minimum size lets layouts shrink the canvas fully, and the shell follows its
            // size when it is created.
            canvas.setMinimumSize(new Dimension(0, 0));

            int width = 0;
            int height = 0;

            String sizeStr;

            sizeStr = element.getAttribute("width");
            if (sizeStr != null && sizeStr.length() > 0) {
                width = StringParseUtils.parseIntSafe(sizeStr);
            }

            sizeStr = element.getAttribute("height");
            if (sizeStr != null && sizeStr.length() > 0) {
                height = StringParseUtils.parseIntSafe(sizeStr);
            }

            // Both sizes must be positive to count: width="400" height="250" gives 400x250, while
            // width="400" with no height leaves height 0 and falls back to 300x300.
            if (width > 0 && height > 0) {
                canvas.setPreferredSize(new Dimension(width, height));
            } else {
                canvas.setPreferredSize(new Dimension(300, 300));
            }

            panel.add(canvas, BorderLayout.CENTER);
            panel.setMinimumSize(new Dimension(0, 0));
            // With SWT disabled the panel keeps an empty canvas and no shell is ever created.
            if ("true".equals(System.getProperty("swt.disabled"))) {
                return new Component[]{panel};
            }
            // Runs on the SWT display thread from CanvasHierarchyListener.run, so the closed and
            // displayable checks guard against changes after it was queued.
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    if (panel.isClosed()) {
                        return;
                    }
                    if (!canvas.isDisplayable()) {
                        return;
                    }

                    // swt.nodismiss is set only while the embedded shell is created
                    System.setProperty("swt.nodismiss", "true");
                    final Shell top = SWT_AWT.new_Shell(Display.getDefault(), canvas);
                    System.setProperty("swt.nodismiss", "false");
                    // The shell is stored on the panel before layout and creation, so the panel
                    // holds it even if a later step returns early.
                    panel.setComponent(top);

                    top.setLayout(new FillLayout());
                    if (top.isDisposed()) {
                        return;
                    }
                    try {
                        createSWTComponents(panel, top, element, context);
                    } catch (OGLMLException e) {
                        cat.error("OGLMLException while creating components", e);
                    }
                    // The panel can be closed while createSWTComponents runs; the shell is then
                    // left unsized.
                    if (panel.isClosed()) {
                        return;
                    }
                    // The shell takes the canvas's current bounds, e.g. a 400x250 canvas at (10,
                    // 20) gives a 400x250 shell at (10, 20).
                    top.setMinimumSize(0, 0);
                    top.setSize(new Point(canvas.getWidth(), canvas.getHeight()));
                    top.setLocation(canvas.getLocation().x, canvas.getLocation().y);
                }
            };

            CanvasHierarchyListener canvasHierarchyListener = new CanvasHierarchyListener(panel, myRunnable, canvas);
            // Starts the cycle: either queues creation at once or waits on hierarchy events until
            // the canvas is displayable.
            canvasHierarchyListener.runAWTInit();

            return new Component[]{panel};
        }
    }

    /**
     * Subclasses fill top with their SWT widgets. In the Canvas path this runs on the SWT display
     * thread, and top is a Shell with a FillLayout.
     */
    protected abstract void createSWTComponents(
            SWTDisposePanel panel, Composite top,
            Element element, IStyledElementContext<Component> context) throws OGLMLException;
}
