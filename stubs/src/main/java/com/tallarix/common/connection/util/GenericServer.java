/* Stand-in for the maker's framework (see README, "Stand-ins"): plain, with only the members the plug-in calls. */
package com.tallarix.common.connection.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A TCP server on a loopback port of this machine (127.0.0.1). Each connection is read as UTF-8 text,
 * one line at a time (ended by \n or \r\n); each line goes to the line handler, on the connection's
 * own daemon thread.
 */
public class GenericServer {
	private static final Logger logger = LoggerFactory.getLogger(GenericServer.class);
	private static final int BIND_ATTEMPTS = 5;
	private static final long RETRY_DELAY_MS = 200;

	private final int port;
	private final Consumer<String> lineHandler;
	private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
	private volatile ServerSocket serverSocket;
	private Thread acceptor;

	public GenericServer(int port, Consumer<String> lineHandler) {
		this.port = port;
		this.lineHandler = lineHandler;
	}

	/**
	 * Binds the port, trying again a few times after a short delay while it is busy, then accepts
	 * connections on a daemon thread. If it cannot bind, the error is logged and isStarted() stays false.
	 */
	public synchronized void startWithRetry() {
		if (isStarted()) {
			return;
		}
		for (int attempt = 1; attempt <= BIND_ATTEMPTS; attempt++) {
			ServerSocket socket = null;
			try {
				socket = new ServerSocket();
				socket.setReuseAddress(true);
				socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
				final ServerSocket bound = socket;
				serverSocket = bound;
				acceptor = new Thread(() -> accept(bound), "GenericServer accept on port " + port);
				acceptor.setDaemon(true);
				acceptor.start();
				return;
			} catch (IOException e) {
				closeQuietly(socket);
				logger.warn("Cannot listen on loopback port " + port + " (attempt " + attempt + "): " + e.getMessage());
			}
			try {
				Thread.sleep(RETRY_DELAY_MS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		logger.error("Giving up listening on loopback port " + port);
	}

	public boolean isStarted() {
		ServerSocket socket = serverSocket;
		return socket != null && !socket.isClosed();
	}

	/**
	 * Closes the server socket and every open connection. It waits (up to a second) for the accept
	 * thread to end, because the socket is only really closed once that thread has left accept().
	 */
	public synchronized void destroyConnection() {
		closeQuietly(serverSocket);
		serverSocket = null;
		if (acceptor != null && acceptor != Thread.currentThread()) {
			try {
				acceptor.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		acceptor = null;
		for (Socket s : connections) {
			closeQuietly(s);
		}
		connections.clear();
	}

	private void accept(ServerSocket socket) {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				connections.add(s);
				Thread reader = new Thread(() -> read(s), "GenericServer connection " + s.getRemoteSocketAddress());
				reader.setDaemon(true);
				reader.start();
			} catch (IOException e) {
				// closed by destroyConnection (or failed): stop accepting
				return;
			}
		}
	}

	private void read(Socket s) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				try {
					lineHandler.accept(line);
				} catch (RuntimeException e) {
					logger.error("Line handler failed on \"" + line + "\"", e);
				}
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			connections.remove(s);
			closeQuietly(s);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
