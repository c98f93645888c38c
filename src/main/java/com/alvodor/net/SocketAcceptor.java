package com.alvodor.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import javax.swing.event.EventListenerList;

/**
 * Listens on a local port and hands each accepted socket to a handler on a
 * thread of its own.
 */
public class SocketAcceptor implements Runnable {

	private ConnectionModel model;
	private ServerSocket server;
	private SocketHandler handler;
	private EventListenerList listenerList = new EventListenerList();

	/**
	 * Constructs an acceptor for the model's port.
	 * @param model  the local port to listen on
	 */
	public SocketAcceptor(ConnectionModel model) {
		this.model = model;
	}

	public void addConnectionListener(ConnectionListener l) {
		listenerList.add(ConnectionListener.class, l);
	}

	/**
	 * Starts listening; accepted sockets go to the handler.
	 * @param handler  the handler of each accepted socket
	 * @throws IOException  if the port cannot be listened on
	 */
	public void aaccept(SocketHandler handler) throws IOException {
		this.handler = handler;
		try {
			server = new ServerSocket(model.getPort());
		} catch (IOException e) {
			fire(model, ConnectionEvent.ERRORED, e.toString());
			throw e;
		}
		fire(model, ConnectionEvent.STARTING, null);
		new Thread(this).start();
	}

	/**
	 * Accepts connections until the acceptor is closed.
	 */
	public void run() {
		try {
			while (true) {
				final Socket socket = server.accept();
				new Thread() {
					public void run() {
						ConnectionModel peer = new ConnectionModel(socket.getInetAddress().getHostAddress(), socket.getPort());
						fire(peer, ConnectionEvent.ESTABLISHED, null);
						handler.handle(socket);
						fire(peer, ConnectionEvent.CLOSED, null);
					}
				}.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	/**
	 * Stops listening.
	 */
	public void close() {
		try {
			if (server != null) {
				server.close();
			}
		} catch (IOException e) {
		}
	}

	private void fire(ConnectionModel m, int status, String error) {
		ConnectionEvent.fire(listenerList.getListeners(ConnectionListener.class), new ConnectionEvent(this, m, status, error));
	}
}
