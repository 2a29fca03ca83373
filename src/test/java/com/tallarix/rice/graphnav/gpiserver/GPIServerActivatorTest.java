/*
 * Drives GPIServerActivator.update() by changing an in-memory preference store, and checks over
 * loopback sockets that the listener opens, moves and closes its port. Each text line sent becomes
 * a GPIEvent on the global service, which the test takes from a blocking queue, waiting up to 5 s.
 * Before each test a GNActivator whose preference store is that store is put into the static
 * plugin field by reflection; tearDown shuts the listener down, removes the GPI listener and
 * clears the field.
 */
package com.tallarix.rice.graphnav.gpiserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.tallarix.common.oglml.smartgpi.GPIEvent;
import com.tallarix.common.oglml.smartgpi.GPIService;
import com.tallarix.rice.graphnav.GNActivator;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The GPI listener follows the plug-in's preferences. Without OSGi nobody calls
 * GNActivator.start(), so the test puts a GNActivator with an in-memory preference store where
 * start() would (the private static field GNActivator.plugin).
 */
public class GPIServerActivatorTest {
	private final BlockingQueue<GPIEvent> received = new LinkedBlockingQueue<GPIEvent>();
	private final GPIService.GPIListener listener = received::add;
	private final PreferenceStore store = new PreferenceStore();

	@Before
	public void setUp() throws Exception {
		// The anonymous subclass overrides only getPreferenceStore, so update() reads the test's
		// store.
		setPlugin(new GNActivator() {
			@Override
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		});
		GPIService.getGlobalService().addGPIListener(listener);
	}

	@After
	public void tearDown() throws Exception {
		// Shut down first so no listener stays open on a port for the next test.
		GPIServerActivator.getDefault().shutdown();
		GPIService.getGlobalService().removeGPIListener(listener);
		setPlugin(null);
	}

	private static void setPlugin(GNActivator activator) throws Exception {
		// getDeclaredField throws NoSuchFieldException if the field is not named plugin.
		Field plugin = GNActivator.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		// The field is static, so the target object is null.
		plugin.set(null, activator);
	}

	private static int freePort() throws IOException {
		// Port 0 lets the system pick a free port; try-with-resources closes the socket, freeing
		// the port before update binds it.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/**
	 * Closing the writer flushes the line and then the socket; each line ends with "\n".
	 */
	private static void send(int port, String line) throws IOException {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
				Writer w = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8)) {
			w.write(line + "\n");
		}
	}

	private static void assertNotListening(int port) throws IOException {
		try {
			// A refused connection throws ConnectException; a successful connect reaches fail, and
			// any other IOException fails the test too.
			new Socket(InetAddress.getLoopbackAddress(), port).close();
			fail("still listening on " + port);
		} catch (ConnectException expected) {
			// refused: nobody listens
		}
	}

	private void update(boolean enabled, int port) {
		// Both preferences are set before update() so it sees the new pair together.
		store.setValue(GPIServerActivator.PROP_GPI_ENABLED, enabled);
		store.setValue(GPIServerActivator.PROP_GPI_PORT, port);
		GPIServerActivator.getDefault().update();
	}

	@Test
	public void listensOnThePortWhileEnabled() throws Exception {
		int port = freePort();
		update(true, port);
		// "camera1:on" is expected as trigger "camera1" with state "on"; "tally" below, without a
		// colon, gives a null state.
		send(port, "camera1:on");
		GPIEvent e = received.poll(5, TimeUnit.SECONDS);
		assertNotNull("no event from the listener", e);
		assertEquals("camera1", e.getTriggerID());
		assertEquals("on", e.getState());

		int newPort = freePort();
		update(true, newPort);
		// After the move the old port refuses connections.
		assertNotListening(port);
		send(newPort, "tally");
		e = received.poll(5, TimeUnit.SECONDS);
		assertNotNull("no event after the port change", e);
		assertEquals("tally", e.getTriggerID());
		assertNull(e.getState());

		// Disabling with the same port closes the listener.
		update(false, newPort);
		assertNotListening(newPort);
	}
}
