package com.alvodor.napster;

import java.util.EventObject;

/**
 * A message received on a connection.
 */
public class RawMessageEvent extends EventObject {

	private NapsterMessage message;

	/**
	 * Constructs an event.
	 * @param connection  the connection the message came from
	 * @param message  the message
	 */
	public RawMessageEvent(NapsterConnection connection, NapsterMessage message) {
		super(connection);
		this.message = message;
	}

	public NapsterMessage getMessage() {
		return message;
	}

	public NapsterConnection getConnection() {
		return (NapsterConnection) getSource();
	}
}
