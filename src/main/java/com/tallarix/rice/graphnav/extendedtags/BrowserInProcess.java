/*
 * Shows a web page by starting a separate Java process and embedding it into the element's SWT
 * composite through the composite's native handle, read by reflection. The parent drives the child
 * with newline-terminated text commands written to the child's standard input: "url:", "size:" and
 * a periodic "heartbeat". createSWTComponents starts the process and stores the UI display and the
 * writer as client properties of the panel. The panel's setUrl reads those same properties, so it
 * has no effect until createSWTComponents has run for that panel.
 */
package com.tallarix.rice.graphnav.extendedtags;

import com.tallarix.common.lnf.rice.util.integration.Platform;
import com.tallarix.common.oglml.OGLMLException;
import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.utils.IUrlAcceptor;
import com.tallarix.common.util.ContextUtils;
import com.tallarix.common.util.IMustBeClosed;
import com.tallarix.common.util.stringfixers.StringFixerRegistry;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;

public class BrowserInProcess extends AbstractSWTStyleBrowserElementFactory {

	/**
	 * Panel that forwards later URL changes to the child process through the writer stored in its
	 * client properties.
	 */
	public static class BrowserDisposePanel extends SWTStyleElementFactory.DisposePanel implements IUrlAcceptor {

		private static final long serialVersionUID = -2515853302537635989L;

		public BrowserDisposePanel(IStyledElementContext context,
				Image backgroundImage) {
			super(context, backgroundImage);
		}

		/**
		 * A non-blank URL is first resolved against the panel's context; if that yields null or
		 * throws MalformedURLException, the string is sent unchanged. When either property is
		 * missing or the display is disposed, nothing is sent.
		 */
		public void setUrl(String tmpUrlStr) {
			if (tmpUrlStr != null && tmpUrlStr.trim().length() > 0) {
				try {
					URL resolvedUrl = ContextUtils.getFromPath(getContext(), tmpUrlStr);
					if (resolvedUrl != null) {
						tmpUrlStr = resolvedUrl.toString();
					}
				} catch (MalformedURLException e) {

				}
			}
			final String url = tmpUrlStr;
			final Object display = this.getClientProperty("Display");
			final Object writer = this.getClientProperty("ProcessCommunicator");
			if (display instanceof Display && writer instanceof Writer && !((Display)display).isDisposed()) {
				((Display)display).asyncExec(new Runnable() {
					public void run() {
						if (((Display)display).isDisposed()) {
							return;
						}
						try {
							((Writer)writer).write("url:" + url + "\n");
							((Writer)writer).flush();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
		
		
	}
	
	public BrowserInProcess() {
		super();
	}
	
	@Override
	public IUrlAcceptor createBrowserDisposePanel(final IStyledElementContext<Component> context) {
		return new BrowserDisposePanel(context, this.getBackgroundImage());
	}
	
    public void createSWTComponents(final SWTStyleElementFactory.DisposePanel swingParent,
            final Composite top, final Element element, final IStyledElementContext context) throws OGLMLException {
        // Both the url attribute and the element text pass through fixID before use.
        String tmpUrlStr = StringFixerRegistry.getSingleton().fixID(element.getAttribute("url"), context);

        String browserContent = StringFixerRegistry.getSingleton().fixID(element.getTextContent(), context);

        if (tmpUrlStr != null && tmpUrlStr.trim().length() > 0) {
            try {
                URL resolvedUrl = ContextUtils.getFromPath(context, tmpUrlStr);
                if (resolvedUrl != null) {
                    tmpUrlStr = resolvedUrl.toString();
                }
            } catch (MalformedURLException e) {

            }
        }

        final String urlStr = tmpUrlStr;

        // Returns without starting a process only when both the URL and the text are blank; text
        // alone is enough to go on.
        if ((urlStr == null || urlStr.trim().length() == 0) && (browserContent == null || browserContent.trim().length() == 0)) {
            return;
        }

        // The native handle is a long on 64-bit Windows and GTK and an int on 32-bit Windows; on
        // any other platform it stays 0. Any reflection failure is rethrown as OGLMLException.
        long handle = 0L;
        try {
            final Field field = top.getClass().getField("handle");
            
            if (Platform.isWin64()) {
                handle = field.getLong(top);
            } else if (Platform.isWin32()) {
                handle = field.getInt(top);
            } else if (Platform.isGtk()) {
                handle = field.getLong(top);
            }
        } catch (SecurityException e) {
            throw new OGLMLException(e);
        } catch (NoSuchFieldException e) {
            throw new OGLMLException(e);
        } catch (IllegalArgumentException e) {
            throw new OGLMLException(e);
        } catch (IllegalAccessException e) {
            throw new OGLMLException(e);
        }

        final String javaHome = System.getProperty("java.home");
        Process p = null;
        try {
            // The child's jar is looked for in the directory that holds the file named by
            // eclipse.launcher and is run with the java executable under java.home, with the
            // handle as its only argument.
            File myFile = new File(System.getProperty("eclipse.launcher"));
            myFile = myFile.getParentFile();
            p = null;
            if (Platform.isWin64()) {
                myFile = new File(myFile,"IEProcess.jar");
                p = Runtime.getRuntime().exec(new String[] {javaHome + File.separatorChar + "bin" + File.separatorChar + "java.exe","-jar", myFile.getAbsolutePath(), String.valueOf(handle)});
            } else if (Platform.isWin32()) {
                myFile = new File(myFile,"IEProcess.jar");
                p = Runtime.getRuntime().exec(new String[] {javaHome + File.separatorChar + "bin" + File.separatorChar + "java.exe", "-jar",myFile.getAbsolutePath(), String.valueOf(handle)});
            } else if (Platform.isGtk()) {
                myFile = new File(myFile,"gtk_browser.jar");
                p = Runtime.getRuntime().exec(new String[] {javaHome + File.separatorChar + "bin" + File.separatorChar + "java", "-jar",myFile.getAbsolutePath(), String.valueOf(handle)});
            }

            context.addElementToCleanUp(new IMustBeClosed(){
				public void close() {
				}
            });

            // Storing the writer and the display on the panel is what lets setUrl reach this
            // process later.
            final Writer processWriter = new OutputStreamWriter(p.getOutputStream());
            swingParent.putClientProperty("Display", Display.getCurrent());
            swingParent.putClientProperty("ProcessCommunicator", processWriter);
            
            // Sends a heartbeat every 5000 ms by rescheduling itself; it stops once top is
            // disposed or once a write or flush throws, since rescheduling comes after the flush.
            Display.getCurrent().timerExec(5000, new Runnable() {public void run() {
            	if (!top.isDisposed()) {
            		try {
            			processWriter.write("heartbeat\n");
            			processWriter.flush();
            			Display.getCurrent().timerExec(5000, this);
            		} catch (Exception e) {}
            	}
            }});
            // The first URL and size are buffered together and sent by the flush at the end, e.g.
            // a 400 by 300 composite sends "size:400 300".
            processWriter.write("url:" + urlStr + "\n");
            System.out.println(urlStr);
            processWriter.write("size:" + top.getSize().x + " " + top.getSize().y + "\n");
            // Each resize sends the new size and flushes at once, so the child can follow the
            // composite's size.
            top.addControlListener(new ControlListener() {
                public void controlMoved(ControlEvent e) {}
                public void controlResized(ControlEvent e) {
                    try {
                        processWriter.write("size:" + top.getSize().x + " " + top.getSize().y + "\n");
                        processWriter.flush();
                    } catch (Exception e2) {}
                }});
            processWriter.flush();
            
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }
}
