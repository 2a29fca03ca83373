/*
 * Runs the FireGPITrigger command handler directly with a hand-built ExecutionEvent and records
 * each GPIEvent the global GPIService delivers. The listener is added before and removed after
 * every test, so received holds only that test's events.
 */
package com.tallarix.rice.graphnav.gpiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallarix.common.oglml.smartgpi.GPIEvent;
import com.tallarix.common.oglml.smartgpi.GPIService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The FireGPITrigger command with the "All Editors" context. */
public class FireGPITriggerTest {
	private final List<GPIEvent> received = new CopyOnWriteArrayList<GPIEvent>();
	private final GPIService.GPIListener listener = received::add;

	@Before
	public void listen() {
		GPIService.getGlobalService().addGPIListener(listener);
	}

	@After
	public void stopListening() {
		GPIService.getGlobalService().removeGPIListener(listener);
	}

	/**
	 * A null argument leaves its key out of the map, so the handler sees a missing parameter, not
	 * a null value; the command, trigger and application context of the event are all null.
	 */
	private static Object fire(String trigger, String state, String executionContext) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		if (trigger != null)
			params.put(FireGPITrigger.GPI_TRIGGER_ID, trigger);
		if (state != null)
			params.put(FireGPITrigger.GPI_STATE_ID, state);
		if (executionContext != null)
			params.put(FireGPITrigger.GPI_EXECUTION_CONTEXT, executionContext);
		return new FireGPITrigger().execute(new ExecutionEvent(null, params, null, null));
	}

	@Test
	public void allEditorsFiresIntoGlobalService() throws Exception {
		fire("camera1", "on", FireGPITrigger.CONTEXT_ALL_EDITORS);
		// No state and no context given; the event is still expected to be fired.
		fire("tally", null, null); // no context: global as well

		// Checked right after execute returns, with no waiting, so both events must already have
		// been delivered.
		assertEquals(2, received.size());
		assertEquals("camera1", received.get(0).getTriggerID());
		assertEquals("on", received.get(0).getState());
		assertEquals("tally", received.get(1).getTriggerID());
		// Without a state parameter the event's state stays null.
		assertEquals(null, received.get(1).getState());
	}

	@Test
	public void noTriggerIdDoesNothing() throws Exception {
		fire(null, "on", FireGPITrigger.CONTEXT_ALL_EDITORS);
		// Without a trigger id no event reaches the listener at all.
		assertTrue(received.isEmpty());
	}
}
