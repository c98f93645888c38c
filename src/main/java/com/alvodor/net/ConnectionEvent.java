package com.alvodor.net;

import java.util.EventObject;

/**
 * An event in the life of a connection.
 */
public class ConnectionEvent extends EventObject {

	public static final int STARTING = 0;
	public static final int ESTABLISHED = 1;
	public static final int CLOSED = 2;
	/** The connection failed; see getErrorMessage(). */
	public static final int ERRORED = 3;

	private ConnectionModel model;
	private int status;
	private String errorMessage;

	/**
	 * Constructs an event.
	 * @param source  the object the connection belongs to
	 * @param model  the other end of the connection
	 * @param status  one of the status constants
	 * @param errorMessage  what went wrong, or null
	 */
	public ConnectionEvent(Object source, ConnectionModel model, int status, String errorMessage) {
		super(source);
		this.model = model;
		this.status = status;
		this.errorMessage = errorMessage;
	}

	public ConnectionModel getConnectionModel() {
		return model;
	}

	public int getStatus() {
		return status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * Tells the listeners of the list of the event, the newest listener first.
	 * @param listeners  the listeners, oldest first
	 * @param evt  the event to tell
	 */
	public static void fire(Object[] listeners, ConnectionEvent evt) {
		for (int i = listeners.length - 1; i >= 0; i--) {
			ConnectionListener l = (ConnectionListener) listeners[i];
			if (evt.status == STARTING) {
				l.connectionStarting(evt);
			} else if (evt.status == ESTABLISHED) {
				l.connectionEstablished(evt);
			} else {
				l.connectionClosed(evt);
			}
		}
	}
}
