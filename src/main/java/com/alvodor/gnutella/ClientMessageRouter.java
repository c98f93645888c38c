package com.alvodor.gnutella;

/**
 * A routing manager for message routing of a client-based protocol defined in
 * the gnutella protocol specification 0.4 (client-based).
 */
public class ClientMessageRouter extends AbstractMessageRouter {

	/**
	 * Constructs a new routing manager with the specified context and
	 * connection list.
	 *
	 * @param context  the context that stores various statistics/caches
	 * @param conlist  the list of connections this router belongs to
	 */
	public ClientMessageRouter(GnutellaContext context, ConnectionList conlist) {
		super(context, conlist);
	}

	/**
	 * Routes the message to the appropriate handler as defined by the
	 * specialized router implementation.
	 *
	 * @param evt  the message event to route
	 */
	public void messageReceived(GnutellaMessageEvent evt) {
		// The message routes itself through the controller. Listeners are told only when route()
		// returns true, so rejected messages are never reported.
		if (evt.getMessage().route(evt.getConnection(), this.controller)) {
			fireMessageReceived(evt);
		}
	}
}
