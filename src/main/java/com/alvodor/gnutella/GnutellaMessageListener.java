package com.alvodor.gnutella;

import java.util.EventListener;

/**
 * Listens for gnutella messages.
 */
public interface GnutellaMessageListener extends EventListener {

	/**
	 * A message was received.
	 * @param evt  the message event
	 */
	public void messageReceived(GnutellaMessageEvent evt);
}
