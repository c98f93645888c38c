package com.alvodor.napster;

import java.util.EventListener;

/**
 * Listens for the messages of a connection.
 */
public interface RawMessageListener extends EventListener {

	/**
	 * A message was received.
	 * @param evt  the message event
	 */
	public void messageReceived(RawMessageEvent evt);
}
