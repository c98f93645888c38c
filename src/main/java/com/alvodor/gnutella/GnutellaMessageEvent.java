package com.alvodor.gnutella;

import java.util.EventObject;

/**
 * A message received on a connection.
 */
public class GnutellaMessageEvent extends EventObject {

	private GnutellaMessage message;

	/**
	 * Constructs an event.
	 * @param connection  the connection the message came from
	 * @param message  the message
	 */
	public GnutellaMessageEvent(GnutellaConnection connection, GnutellaMessage message) {
		super(connection);
		this.message = message;
	}

	public GnutellaMessage getMessage() {
		return message;
	}

	public GnutellaConnection getConnection() {
		return (GnutellaConnection) getSource();
	}
}
