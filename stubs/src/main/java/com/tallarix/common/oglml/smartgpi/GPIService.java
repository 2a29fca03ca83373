/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.oglml.smartgpi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Delivers GPI events to its listeners: the program-wide global service, or a panel's local one. */
public class GPIService {
	private static final Logger logger = LoggerFactory.getLogger(GPIService.class);
	private static final GPIService GLOBAL = new GPIService();

	/** Told of every event notified to the service it is added to. */
	public interface GPIListener {
		void gpiEvent(GPIEvent e);
	}

	private final List<GPIListener> listeners = new CopyOnWriteArrayList<GPIListener>();
	private volatile GPIEvent lastEvent;

	/** A local service (e.g. a panel's). */
	public GPIService() {
	}

	public static GPIService getGlobalService() {
		return GLOBAL;
	}

	public void addGPIListener(GPIListener listener) {
		listeners.add(listener);
	}

	public void removeGPIListener(GPIListener listener) {
		listeners.remove(listener);
	}

	/** Delivers the event to every listener (a failing listener does not stop the others). */
	public void gpiNotify(GPIEvent e) {
		lastEvent = e;
		for (GPIListener listener : listeners) {
			try {
				listener.gpiEvent(e);
			} catch (RuntimeException ex) {
				logger.error("GPI listener failed on " + e, ex);
			}
		}
	}

	/** The last event notified, or null. */
	public GPIEvent getLastEvent() {
		return lastEvent;
	}
}
