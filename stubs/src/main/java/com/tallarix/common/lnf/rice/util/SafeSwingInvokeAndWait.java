/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.lnf.rice.util;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;

/**
 * Runs a task on the Swing event dispatch thread and waits for it to finish.
 * <p>
 * On the event dispatch thread the task runs directly. On any other thread that is not an SWT
 * user-interface thread this is {@link SwingUtilities#invokeAndWait(Runnable)}. On an SWT
 * user-interface thread a plain invokeAndWait would dead-lock as soon as the Swing thread waits for
 * SWT (for example through {@link Display#syncExec(Runnable)}), so there the task is queued with
 * invokeLater and the SWT event loop keeps running until the task is done. Note that other SWT
 * events can therefore be handled while the caller waits.
 * <p>
 * A RuntimeException or Error thrown by the task is thrown again to the caller.
 */
public class SafeSwingInvokeAndWait {

	public static void dispatch(final Runnable task) {
		if (SwingUtilities.isEventDispatchThread()) {
			task.run();
			return;
		}
		final Display display = Display.getCurrent();
		if (display == null) {
			try {
				SwingUtilities.invokeAndWait(task);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (InvocationTargetException e) {
				rethrow(e.getCause());
			}
			return;
		}
		final CountDownLatch done = new CountDownLatch(1);
		final Throwable[] failure = new Throwable[1];
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (Throwable t) {
					failure[0] = t;
				} finally {
					done.countDown();
					try {
						if (!display.isDisposed()) {
							display.wake();
						}
					} catch (SWTException e) {
						// the display went away meanwhile; nobody is waiting any more
					}
				}
			}
		});
		while (done.getCount() > 0 && !display.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		rethrow(failure[0]);
	}

	private static void rethrow(Throwable t) {
		if (t == null) {
			return;
		}
		if (t instanceof RuntimeException) {
			throw (RuntimeException) t;
		}
		if (t instanceof Error) {
			throw (Error) t;
		}
		throw new RuntimeException(t);
	}
}
