package com.alvodor.gnutella;

import com.alvodor.common.SendMessageFailedException;
import com.alvodor.net.ConnectionListener;
import com.alvodor.net.ConnectionModel;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A container class of <code>{@link GnutellaConnection}</code> objects. This
 * list takes care of the connections in a centralised manner and also manages
 * any blocked hosts to prevent connection from certain blacklisted hosts.
 *
 * @see      ConnectionListener
 * @see      GnutellaConnection
 */
public class ConnectionList {
	private static final int DEFAULT_LIST_SIZE = 10;

	private ArrayList connections;
	private ConnectionListener clistener;
	private GnutellaMessageListener mlistener;
	private boolean shutdown;

	/**
	 * Blocked hosts are keyed by the textual IP from getHostAddress, so matching is by address,
	 * not host name. Adding the same address twice keeps one entry.
	 */
	private HashMap restrictedHosts;

	/**
	 * Constructs a list with no listeners.
	 */
	public ConnectionList() {
		// The default size of 10 is only an initial capacity; the list grows beyond it.
		this(null, null, DEFAULT_LIST_SIZE);
	}

	/**
	 * Constructs a list with the specified listeners.
	 *
	 * @param listener  the connection listener to attach to any connection added to
	 *        	this connection list
	 * @param mlistener  the message listener to attach to any connection added to
	 *         this connection list
	 */
	public ConnectionList(ConnectionListener listener, GnutellaMessageListener mlistener) {
		this(listener, mlistener, DEFAULT_LIST_SIZE);
	}

	/**
	 * Constructs a list with the specified listeners and the specified initial
	 * size.
	 *
	 * @param clistener  the connection listener to attach to any connection added to
	 *        	this connection list
	 * @param mlistener  the message listener to attach to any connection added to
	 *         this connection list
	 * @param maxsize  the initial capacity of this connection list
	 */
	public ConnectionList(ConnectionListener clistener, GnutellaMessageListener mlistener, int maxsize) {
		this.connections = new ArrayList(maxsize);
		this.restrictedHosts = new HashMap();
		this.clistener = clistener;
		this.mlistener = mlistener;
		this.shutdown = false;
	}

	/**
	 * Adds the given connection to the list.
	 *
	 * @param c  the connection to add
	 * @return    true if it was successfully added
	 */
	public boolean add(GnutellaConnection c) {
		// The shutdown flag is set under this object's lock, while the connections are guarded by
		// the list's own lock; the flag is checked again under that lock before the insertion.
		synchronized (this) {
			if (shutdown) {
				return false;
			}
		}

		// Listeners are attached before the connection enters the list.
		if (this.clistener != null) {
			c.addConnectionListener(this.clistener);
		}
		if (this.mlistener != null) {
			c.addMessageListener(this.mlistener);
		}
		synchronized (this.connections) {
			// a shutdown() that runs meanwhile either sees this connection or is seen here
			if (shutdown) {
				return false;
			}
			this.connections.add(c);
		}
		return true;
	}

	/**
	 * Adds the given host to the restricted list. In other words, the host is
	 * added to the "blocked host" list of hosts which cannot be connected to.
	 *
	 * @param host  the host to add to the blocked list
	 */
	public void addRestrictedHost(InetAddress host) {
		this.restrictedHosts.put(host.getHostAddress(), host);
	}

	/**
	 * Returns the connection whose connection model equals the given model
	 * <code>l</code>.
	 *
	 * @param l  the connection model used for filtering
	 * @return the GnutellaConnection for the given connection model, or null if none matches
	 */
	public GnutellaConnection get(ConnectionModel l) {
		GnutellaConnection c = null;
		// sync here because we need to make sure that add() or remove() does not alter
		// this list while we are iterating
		synchronized (this.connections) {
			int size = connections.size();
			for (int i = 0; i < size; i++) {
				GnutellaConnection candidate = (GnutellaConnection) connections.get(i);
				// The first connection whose model equals l is returned. A null l throws
				// NullPointerException.
				if (l.equals(candidate.getConnectionModel())) {
					c = candidate;
					break;
				}
			}
		}
		return c;
	}

	/**
	 * Checks if the specified address is in the list of blocked hosts.
	 *
	 * @param addr  the address to check
	 * @return    true if it is a blocked host
	 */
	public boolean isRestrictedHost(InetAddress addr) {
		return (this.restrictedHosts.containsKey(addr.getHostAddress()));
	}

	/**
	 * Removes the connection at the specified index from this list.
	 *
	 * @param index  the index in this connection list
	 * @return the removed Gnutella connection
	 */
	public GnutellaConnection remove(int index) {
		GnutellaConnection c = null;
		synchronized (this.connections) {
			// An index out of range throws IndexOutOfBoundsException from ArrayList. Listeners are
			// detached outside the lock.
			c = (GnutellaConnection) this.connections.remove(index);
		}
		if (this.clistener != null) {
			c.removeConnectionListener(this.clistener);
		}
		if (this.mlistener != null) {
			c.removeMessageListener(this.mlistener);
		}
		return c;
	}

	/**
	 * Removes the specified Gnutella connection from this list.
	 *
	 * @param c  the Gnutella connection to remove
	 */
	public void remove(GnutellaConnection c) {
		// Listeners are detached even if c is not in the list. ArrayList.remove uses equals and
		// drops only the first match.
		if (this.clistener != null) {
			c.removeConnectionListener(this.clistener);
		}
		if (this.mlistener != null) {
			c.removeMessageListener(this.mlistener);
		}
		synchronized (this.connections) {
			this.connections.remove(c);
		}
	}

	/**
	 * Removes the given address from the list of restricted hosts.
	 *
	 * @param addr  the address to remove from the restricted list
	 */
	public void removeRestrictedHost(InetAddress addr) {
		this.restrictedHosts.remove(addr.getHostAddress());
	}

	/**
	 * Sets this list back to running mode after having the
	 * <code>shutdown()</code> method called.
	 *
	 * @see    #shutdown
	 */
	public synchronized void reset() {
		// Only the flag is cleared; connections disconnected by shutdown() are not restored.
		shutdown = false;
	}

	/**
	 * Sends a message to all connections managed by this list.
	 *
	 * @param msg  the message to send to all connections
	 */
	public void sendAll(GnutellaMessage msg) {
		GnutellaConnection c = null;
		// sync here because we need to make sure that add() or remove() does not alter
		// this list while we are iterating
		synchronized (this.connections) {
			int size = connections.size();
			for (int i = 0; i < size; i++) {
				c = (GnutellaConnection) connections.get(i);
				// A failed send is ignored so the remaining connections still get the message.
				// Sends run under the lock, so add and remove wait for the broadcast to finish.
				try {
					c.send(msg);
				} catch (SendMessageFailedException e) {
				}
			}
		}
	}

	/**
	 * Sends a message to all connections except <code>except</code>.
	 *
	 * @param msg  the message to send to all connections
	 * @param except  the connection to exclude from receiving the message
	 */
	public void sendAllExcept(GnutellaMessage msg,
			GnutellaConnection except) {
		GnutellaConnection c = null;
		// sync here because we need to make sure that add() or remove() does not alter
		// this list while we are iterating
		synchronized (this.connections) {
			int size = connections.size();
			for (int i = 0; i < size; i++) {
				c = (GnutellaConnection) connections.get(i);
				// The exclusion compares identity, not equals.
				if (c != except) {
					try {
						c.send(msg);
					} catch (SendMessageFailedException e) {
					}
				}
			}
		}
	}

	/**
	 * Sets the connection listener for new connections that are added to the
	 * list from now on. The listeners for the current connection is not
	 * affected by this method call.
	 *
	 * @param l  the connection listener to set
	 */
	public void setConnectionListener(ConnectionListener l) {
		// remove() detaches whichever listener is current at the time it runs, not necessarily the
		// one attached when the connection was added.
		this.clistener = l;
	}

	/**
	 * Sets the gnutella message listener for new connections that are added to
	 * the list from now on. The listeners for the current connection is not
	 * affected by this method call.
	 *
	 * @param l  the message listener to set
	 */
	public void setMessageListener(GnutellaMessageListener l) {
		this.mlistener = l;
	}

	/**
	 * Shuts down this connection list, removing and closing all the
	 * connections. The list will not be able to add any connections until the
	 * <code>reset()</code> method is called to set the list back to running
	 * mode.
	 *
	 * @see    #reset
	 */
	public void shutdown() {
		synchronized (this) {
			shutdown = true;
		}
		synchronized (this.connections) {
			// disconnect those still connected
			int size = connections.size();
			for (int i = 0; i < size; i++) {
				((GnutellaConnection) connections.remove(0)).disconnect();
			}
		}
	}

	/**
	 * Returns the number of connections currently in this list.
	 * @return  the number of connections currently in this list
	 */
	public int size() {
		return this.connections.size();
	}
}
