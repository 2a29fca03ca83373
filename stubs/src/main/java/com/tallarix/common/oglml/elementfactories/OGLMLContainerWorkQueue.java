/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.elementfactories;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.oglml.swing.context.PanelContext;

/**
 * Work that waits for a context's container to be complete. While a context is paused (a panel is
 * being built, a licensed element is being checked), work given to {@link #invokeLast} is queued;
 * the last {@link #resumeExecution} runs it in order, on the thread that resumes. Otherwise work
 * runs at once.
 */
public class OGLMLContainerWorkQueue {

	public interface OGLMLWork {
		void run();
	}

	private static class Queue {
		int pauses;
		final List<OGLMLWork> work = new ArrayList<OGLMLWork>();
	}

	private static final Map<IStyledElementContext<?>, Queue> queues = new HashMap<IStyledElementContext<?>, Queue>();

	public static synchronized void pauseExecution(IStyledElementContext<?> context) {
		Queue queue = queues.get(context);
		if (queue == null) {
			queue = new Queue();
			queues.put(context, queue);
		}
		queue.pauses++;
	}

	/** Ends one pause; after the last one the queued work runs and the panel is laid out again. */
	public static void resumeExecution(IStyledElementContext<?> context) {
		List<OGLMLWork> work;
		synchronized (OGLMLContainerWorkQueue.class) {
			Queue queue = queues.get(context);
			if (queue == null || --queue.pauses > 0)
				return;
			queues.remove(context);
			work = queue.work;
		}
		for (OGLMLWork w : work) {
			try {
				w.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		if (context instanceof PanelContext)
			((PanelContext) context).refresh();
	}

	/** This engine never holds a build until queued work is done, so builds are never blocking. */
	public static boolean isBlockingBuild(IStyledElementContext<?> context) {
		return false;
	}

	public static void invokeLast(IStyledElementContext<?> context, OGLMLWork work) {
		synchronized (OGLMLContainerWorkQueue.class) {
			Queue queue = queues.get(context);
			if (queue != null) {
				queue.work.add(work);
				return;
			}
		}
		work.run();
	}
}
