package com.alvodor.net;

import java.util.EventListener;

/**
 * Listens to the life of a connection.
 */
public interface ConnectionListener extends EventListener {

	/**
	 * The connection is being made.
	 * @param evt  the event
	 */
	public void connectionStarting(ConnectionEvent evt);

	/**
	 * The connection is up.
	 * @param evt  the event
	 */
	public void connectionEstablished(ConnectionEvent evt);

	/**
	 * The connection has ended; its status is ERRORED when it failed.
	 * @param evt  the event
	 */
	public void connectionClosed(ConnectionEvent evt);
}
