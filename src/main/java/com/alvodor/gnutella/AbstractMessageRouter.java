package com.alvodor.gnutella;

import javax.swing.event.EventListenerList;

/**
 * <p>
 * A base routing manager which is concerned with routing incoming messages to
 * the appropriate handlers. The handling for incoming messages are
 * specialization according to whether the connection is client-based or
 * server-based. This follws the specifications outlined in the gnutella
 * protocol specifications document. </p>
 *
 * <p>
 * The <code>AbstractMessageRouter</code> lets each message route itself by
 * applying the "visitor" pattern: it invokes the <code>route()</code> method
 * on the received <code>{@link GnutellaMessage}</code>, which handles the
 * routing. </p>
 */
public abstract class AbstractMessageRouter implements GnutellaMessageListener {

	/**
	 * The controller that controls the routing system.
	 */
	protected MessageRouterController controller;

	/** Group of listeners added to this router */
	protected EventListenerList listenerList;


	/**
	 * Constructs a new routing manager with the specified context and
	 * connection list.
	 *
	 * @param context  the context used to store statistics, caches, and queues
	 * @param conlist  the list of connections that belong to this router
	 */
	public AbstractMessageRouter(GnutellaContext context, ConnectionList conlist) {
		this.listenerList = new EventListenerList();
		// Each router builds its own controller over the given context and connection list.
		this.controller = new MessageRouterController(context, conlist);
	}

	/**
	 * Adds a listener object <code>l</code> for recieving message events from
	 * this router.
	 *
	 * @param l
	 *            the listener object.
	 */
	public void addMessageListener(GnutellaMessageListener l) {
		listenerList.add(GnutellaMessageListener.class, l);
	}


	/**
	 * Helper method to enforce that the sent messages are included in our own
	 * recieved messages so that they can be reponded to properly.
	 *
	 * @param msg
	 *            the message to route.
	 */
	public void addToOwnMsg(GnutellaMessage msg) {
		controller.addToOwnMsg(msg);
	}


	/**
	 * Fires events when a message was received so that listeners can be
	 * notified of such an event. This method is called from the sub class
	 * implementations of the <code>messageReceived()</code> method after the
	 * method is finished routing messages.
	 *
	 * @param evt
	 *            the event to fire.
	 */
	protected void fireMessageReceived(GnutellaMessageEvent evt) {
		Object[] listeners = listenerList.getListenerList();
		// EventListenerList keeps a flat array of (class, listener) pairs. Stepping back by two
		// from the end notifies the newest listener first; for 3 listeners the length is 6 and i
		// takes 4, 2, 0.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// Entries registered under any other listener class are skipped.
			if (listeners[i] == GnutellaMessageListener.class) {
				((GnutellaMessageListener) listeners[i + 1]).messageReceived(evt);
			}
		}
	}

	/**
	 * Routes the message to the appropriate handler as defined by the
	 * specialized router implementation.
	 *
	 * @param evt  the message event to route
	 */
	public abstract void messageReceived(GnutellaMessageEvent evt);

	/**
	 * Removes a message listener <code>l</code> from the list of message
	 * listeners.
	 *
	 * @param l
	 *            the listener object.
	 */
	public void removeMessageListener(GnutellaMessageListener l) {
		listenerList.remove(GnutellaMessageListener.class, l);
	}
}
