/*
 * Prints each connection lifecycle event with its connection model to standard output.
 * NapsterProxy registers one on the server connection and one on the socket acceptor.
 */
package com.alvodor.proxy.napster;

import com.alvodor.net.ConnectionEvent;
import com.alvodor.net.ConnectionListener;

class ProxyConnectionListener implements ConnectionListener {

	/**
	 * It only prints and does not act on the connection.
	 */
	public void connectionClosed(ConnectionEvent aEvent) {
		System.out.println( "Connection closed: " + aEvent.getConnectionModel());
	}

	public void connectionEstablished(ConnectionEvent aEvent) {
		System.out.println( "Connection established: " + aEvent.getConnectionModel());
	}

	public void connectionStarting(ConnectionEvent aEvent) {
		System.out.println( "Connection starting: " + aEvent.getConnectionModel());
	}
}
