/*
 * Process-wide singleton that holds at most one GenericServer, which feeds incoming GPI
 * connections into the global GPIService. update reads the enabled flag and port from the
 * GNActivator preference store, then either creates the server or shuts it down. createServer and
 * shutdown are synchronized on the singleton, so a start, restart and stop cannot interleave.
 */
package com.tallarix.rice.graphnav.gpiserver;

import com.tallarix.common.connection.util.GenericServer;
import com.tallarix.common.oglml.smartgpi.GPIReceiver;
import com.tallarix.common.oglml.smartgpi.GPIService;
import com.tallarix.rice.graphnav.GNActivator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * An activator to allow listening (server) for GPI connections
 */
public class GPIServerActivator {
    public static final String PROP_GPI_ENABLED = "gpi.server.enabled";
    public static final String PROP_GPI_PORT = "gpi.server.port";

    private static GPIServerActivator single = new GPIServerActivator();
    public static GPIServerActivator getDefault() {
        return single;
    }
    /**
     * Port of the current server; meaningful only while globalServer is not null.
     */
    private int serverPort = 0;
    private GenericServer globalServer = null;

    protected GPIServerActivator() {
        // singleton pattern
    }
    public void update() {
        IPreferenceStore preferences = GNActivator.getDefault().getPreferenceStore();
        if (preferences != null) {
            // With no stored or default value, getBoolean gives false, so a missing setting shuts
            // the server down.
            if (preferences.getBoolean(GPIServerActivator.PROP_GPI_ENABLED)) {
                createServer(preferences.getInt(GPIServerActivator.PROP_GPI_PORT));
            } else {
                shutdown();
            }
        }
    }
    protected synchronized void createServer(int port) {
        //check if port changed or server not started and restart needed
        if (globalServer != null && (serverPort != port || !globalServer.isStarted())) {
            globalServer.destroyConnection();
            globalServer = null;
        }
        if (globalServer == null) {
            serverPort = port;
            globalServer = GPIReceiver.createGPIServer(port, GPIService.getGlobalService());
            globalServer.startWithRetry();
        }
    }
    public synchronized void shutdown() {
        if (globalServer != null) {
            globalServer.destroyConnection();
            globalServer = null;
        }
    }
}
