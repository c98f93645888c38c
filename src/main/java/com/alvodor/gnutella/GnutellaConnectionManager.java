package com.alvodor.gnutella;

import com.alvodor.net.ConnectionModel;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The start of the gnutella library: keeps a context's connections, with the
 * factory's router listening to their messages, and sends our own messages.
 */
public class GnutellaConnectionManager {

	private GnutellaContext context;
	private ConnectionList connections;
	private AbstractMessageRouter router;

	/**
	 * Constructs a manager over the context.
	 * @param context  this servent's context
	 */
	public GnutellaConnectionManager(GnutellaContext context) {
		this.context = context;
		this.connections = new ConnectionList();
		this.router = context.getFactory().newMessageRouter(context, connections);
		connections.setMessageListener(router);
	}

	public ConnectionList getConnectionList() {
		return connections;
	}

	public AbstractMessageRouter getMessageRouter() {
		return router;
	}

	/**
	 * Opens a connection to the servent at the model and adds it to the list.
	 * @param model  the servent's address
	 * @return the connection, or null if the host is restricted or the list shut down
	 * @throws UnknownHostException  if the host does not resolve
	 */
	public GnutellaConnection connect(ConnectionModel model) throws UnknownHostException {
		if (connections.isRestrictedHost(InetAddress.getByName(model.getHost()))) {
			return null;
		}
		GnutellaConnection c = new GnutellaConnection(context, model);
		if (!connections.add(c)) {
			return null;
		}
		c.connect();
		return c;
	}

	/**
	 * Sends a message of our own to every connection; its replies reach the
	 * router's listeners.
	 * @param msg  the message
	 */
	public void send(GnutellaMessage msg) {
		router.addToOwnMsg(msg);
		connections.sendAll(msg);
	}

	/**
	 * Closes every connection.
	 */
	public void shutdown() {
		connections.shutdown();
	}
}
