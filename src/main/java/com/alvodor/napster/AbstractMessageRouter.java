package com.alvodor.napster;

import java.util.EventListener;
import javax.swing.event.EventListenerList;

/**
 * A receiver of a connection's raw messages that tells its listeners of the
 * messages; it registers itself as the connection's receiver.
 */
public abstract class AbstractMessageRouter implements RawDataReceivable {

	protected EventListenerList listenerList = new EventListenerList();
	protected NapsterConnection connection;

	/**
	 * Constructs a router and makes it the connection's receiver.
	 * @param connection  the connection whose messages it routes
	 */
	public AbstractMessageRouter(NapsterConnection connection) {
		this.connection = connection;
		connection.setRawDataReceivable(this);
	}

	public void addMessageListener(RawMessageListener l) {
		listenerList.add(RawMessageListener.class, l);
	}

	/**
	 * Tells the message listeners of a message, the newest first.
	 * @param c  the connection it came from
	 * @param msg  the message
	 */
	protected void fireMessageReceived(NapsterConnection c, NapsterMessage msg) {
		RawMessageEvent evt = new RawMessageEvent(c, msg);
		EventListener[] listeners = listenerList.getListeners(RawMessageListener.class);
		for (int i = listeners.length - 1; i >= 0; i--) {
			((RawMessageListener) listeners[i]).messageReceived(evt);
		}
	}
}
