/*
 * Hosts a web page in a separate Java process that draws into an SWT composite and takes
 * line-based text commands on its standard input. createSWTComponents builds the URL, reads the
 * composite's native handle by reflection, launches a jar from the launcher's directory with that
 * handle, and passes the process to initBrowser. initBrowser stores the process writer and the
 * current Display as client properties of the dispose panel, so the panel's setUrl can send
 * navigation commands later. It also sends size updates on resize and a heartbeat every five
 * seconds while the composite lives.
 */
package com.tallarix.rice.graphnav.extendedtags.browsers;

import com.tallarix.common.lnf.rice.util.integration.Platform;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.util.IMustBeClosed;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;
import com.tallarix.rice.graphnav.extendedtags.SWTDisposePanel;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * The platform checks in the helpers below cover Win64, Win32 and GTK; on any other platform the
 * handle stays 0 and no process is started, so nothing is embedded.
 */
public class BrowserInProcess extends AbstractSWTStyleBrowserElementFactory {
     /**
      * Shared with the nested panel's asynchronous writer task.
      */
     static Logger logger = LoggerFactory.getLogger(BrowserInProcess.class);

     /**
      * An {@link AbstractBrowserDisposePanel} for a browser running in a separate process. The SWT {@link Display} and the
      * {@link Writer} used to communicate with the browser process are stored through the
      * {@link #putClientProperty(Object, Object)} and {@link #getClientProperty(Object)} methods.
      * 
      * @see AbstractBrowserDisposePanel
      */
     public static class SWTBrowserDisposePanel extends AbstractBrowserDisposePanel {
          /**
           * The serial version UID. Required for an {@link Serializable}.
           */
          private static final long serialVersionUID = -2515853302537635989L;

          /**
           * Instantiates a new {@link SWTBrowserDisposePanel} using the given {@link IStyledElementContext}.
           * 
           * @param context the context to be used by this element factory.
           * @param backgroundImage the background image for the browser.
           */
          public SWTBrowserDisposePanel(IStyledElementContext<java.awt.Component> context, Image backgroundImage) {
               super(context, backgroundImage);
          }

          /**
           * {@inheritDoc}
           */
          @Override
          public void setUrl(final String browserURL) {
               // initBrowser is the only place that sets both client properties, so a URL set
               // before the process starts, or after the launch failed, is dropped silently.
               final Object display = getClientProperty("Display");
               final Object writer = getClientProperty("ProcessCommunicator");
               // asyncExec queues the write on the SWT UI thread and returns at once; disposal is
               // checked again inside, because the Display can be disposed before the task runs.
               if (display instanceof Display && writer instanceof Writer && !((Display) display).isDisposed()) {
                    ((Display) display).asyncExec(new Runnable() {
                         @Override
                         public void run() {
                              if (((Display) display).isDisposed()) {
                                   return;
                              }
                              try {
                                   ((Writer) writer).write("url:" + browserURL + "\n");
                                   ((Writer) writer).flush();
                              }
                              catch (IOException e) {
                                   logger.error("Error loading webpage.", e);
                              }
                         }
                    });

               }
          }
     }

     @Override
     public AbstractBrowserDisposePanel createBrowserDisposePanel(IStyledElementContext<java.awt.Component> context) {
          // Each element gets a new panel, drawn with the factory's background image.
          return new SWTBrowserDisposePanel(context, getBackgroundImage());
     }

     @Override
     protected void createSWTComponents(SWTDisposePanel swingParent, final Composite top, Element element, IStyledElementContext<java.awt.Component> context)
               throws OGLMLException {
          if (!(swingParent instanceof SWTBrowserDisposePanel)) {
               //The dispose panel created by this factory is always of this type, but to be safe, check.
               return;
          }
          //Retrieve the fixed version of the URL from the link, if possible, or just return.
          String browserURL = getFixedURL(element.getAttribute("url"), context);
          // The body text is only used for validation; the process is given the url attribute
          // alone.
          String browserContent = StringFixerRegistry.getSingleton().fixID(element.getTextContent(), context);
          // Returns with nothing embedded when both the url and the body are blank.
          if (!validateURL(browserURL, browserContent)) {
               return;
          }
          //Get the native handle of the composite to embed the browser in.
          long handle = getProcessHandle(top);
          //Open the process for the browser.
          try {
               // Null means the platform matched none of Win64, Win32 or GTK, and the composite
               // then stays empty.
               Process browserProcess = getBrowserProcess(handle);
               if (browserProcess == null) {
                    logger.error("Could not find browser runtime process.");
                    return;
               }
               // I/O failures while starting or talking to the process are logged and leave the
               // composite as it is; only handle retrieval throws OGLMLException to the caller.
               initBrowser(browserProcess, browserURL, swingParent, top, context);
          }
          catch (IOException e) {
               logger.error("Error in browser process.", e);
               return;
          }
     }

     /**
      * Gets the native handle of the given {@link Composite}.
      * 
      * @param top the {@link Composite} to get the handle of.
      * @return the native handle of the given {@link Composite}.
      * @throws OGLMLException if the handle cannot be retrieved from the {@link Composite}.
      */
     private long getProcessHandle(Composite top) throws OGLMLException {
          // Starts at 0 and stays 0 on platforms that none of the branches match.
          long handle = 0;
          try {
               // getField finds only public fields, here the widget's native handle; on Win32 it
               // is read as an int and widened to long, so 0x1A2B becomes 6699.
               Field field = top.getClass().getField("handle");
               if (Platform.isWin64()) {
                    handle = field.getLong(top);
               }
               else if (Platform.isWin32()) {
                    handle = field.getInt(top);
               }
               else if (Platform.isGtk()) {
                    handle = field.getLong(top);
               }
          }
          catch (SecurityException | NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
               // Reflection failures are wrapped so they surface through the element factory's
               // OGLMLException path.
               throw new OGLMLException(e);
          }
          return handle;
     }

     /**
      * Starts the browser process for the given native handle.
      * 
      * @param handle the handle to embed the browser process in.
      * @return the started {@link Process}, or <code>null</code> if the platform is not supported.
      * @throws IOException if the browser process cannot be started.
      */
     private Process getBrowserProcess(long handle) throws IOException {
          // The java.home of the running JVM supplies the child's java executable, and the jar is
          // looked up beside the eclipse.launcher file.
          String javaHome = System.getProperty("java.home");
          File myFile = new File(System.getProperty("eclipse.launcher"));
          myFile = myFile.getParentFile();
          Process browserProcess = null;
          if (Platform.isWin64()) {
               myFile = new File(myFile, "IEProcess.jar");
               // The handle is the child's only argument, written in decimal: handle 6699 gives
               // [java.exe, -jar, <launcher dir>/IEProcess.jar, 6699]. The Win64 and Win32
               // commands are identical.
               browserProcess = Runtime.getRuntime().exec(new String[] {
                         javaHome + File.separatorChar + "bin" + File.separatorChar + "java.exe",
                         "-jar",
                         myFile.getAbsolutePath(),
                         String.valueOf(handle) });
          }
          else if (Platform.isWin32()) {
               myFile = new File(myFile, "IEProcess.jar");
               browserProcess = Runtime.getRuntime().exec(new String[] {
                         javaHome + File.separatorChar + "bin" + File.separatorChar + "java.exe",
                         "-jar",
                         myFile.getAbsolutePath(),
                         String.valueOf(handle) });
          }
          else if (Platform.isGtk()) {
               // GTK uses the plain java binary and gtk_browser.jar from the same directory.
               myFile = new File(myFile, "gtk_browser.jar");
               browserProcess = Runtime.getRuntime().exec(new String[] {
                         javaHome + File.separatorChar + "bin" + File.separatorChar + "java",
                         "-jar",
                         myFile.getAbsolutePath(),
                         String.valueOf(handle) });
          }
          return browserProcess;
     }

     /**
      * Initializes the given browser process.
      * 
      * @param browserProcess the browser process to initialize.
      * @param browserURL URL of the initial page to navigate to.
      * @param swingParent the {@link SWTBrowserDisposePanel} to hold the browser's data.
      * @param top the browser composite.
      * @param context the {@link IStyledElementContext} to use for the browser.
      * @throws IOException if an error occurs while writing to the browser process.
      */
     private void initBrowser(final Process browserProcess, String browserURL, SWTDisposePanel swingParent, final Composite top,
               IStyledElementContext<java.awt.Component> context) throws IOException {
          //Register a no-op cleanup element with the context.
          context.addElementToCleanUp(new IMustBeClosed() {
               @Override
               public void close() {
               }
          });
          //Create the writer used to communicate with the browser process.
          final Writer processWriter = new OutputStreamWriter(browserProcess.getOutputStream());
          // Display.getCurrent() is non-null only on an SWT UI thread, so initBrowser must run
          // there for setUrl and the heartbeat to work.
          swingParent.putClientProperty("Display", Display.getCurrent());
          swingParent.putClientProperty("ProcessCommunicator", processWriter);
          //Write the heartbeat to the process every 5 seconds:
          Display.getCurrent().timerExec(5000, new Runnable() {
               @Override
               public void run() {
                    // The heartbeat reschedules itself only after a successful write while the
                    // composite is alive, so disposal of the composite or an IOException ends it
                    // for good.
                    if (!top.isDisposed()) {
                         try {
                              processWriter.write("heartbeat\n");
                              processWriter.flush();
                              Display.getCurrent().timerExec(5000, this);
                         }
                         catch (IOException e) {
                              logger.error("Error in browser process.", e);
                         }
                    }
               }
          });
          //Send the initial URL to the browser process.
          final SWTBrowserDisposePanel browserDisposePanel = (SWTBrowserDisposePanel) swingParent;
          // Called from the UI thread, setUrl only queues the url line. The size line below is
          // therefore written and flushed first, by the flush at the end of this method, and the
          // process learns its dimensions before the first page.
          browserDisposePanel.setUrl(browserURL);
          //Write the size of the parent such that the initial width and height can be used.
          processWriter.write("size:" + top.getSize().x + " " + top.getSize().y + "\n");
          //Add a Control listener such that the new width and height can be sent to the browser process.
          top.addControlListener(new ControlListener() {
               @Override
               public void controlMoved(ControlEvent e) {
               }

               @Override
               public void controlResized(ControlEvent e) {
                    try {
                         // Each resize sends the composite's new width and height, such as
                         // "size:800 600\n", and flushes it at once.
                         processWriter.write("size:" + top.getSize().x + " " + top.getSize().y + "\n");
                         processWriter.flush();
                    }
                    catch (IOException e1) {
                         logger.error("Error resizing browser.", e1);
                    }
               }
          });
          //Flush the initial processWriter writes.
          processWriter.flush();
     }
}
