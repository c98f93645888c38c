package com.alvodor.gnutella;

import java.util.LinkedList;

/**
 * The queue of messages waiting to be written to a connection.
 */
public class MessageRequestQueue {

	private LinkedList messages = new LinkedList();
	private boolean shutdown;

	/**
	 * Queues a message; once shut down the message is dropped.
	 * @param msg  the message to queue
	 */
	public synchronized void addMessage(GnutellaMessage msg) {
		if (!shutdown) {
			messages.addLast(msg);
			notifyAll();
		}
	}

	/**
	 * Waits for the next message.
	 * @return the message, or null once the queue is shut down
	 */
	public synchronized GnutellaMessage waitForMessage() {
		while (messages.isEmpty() && !shutdown) {
			try {
				wait();
			} catch (InterruptedException e) {
				return null;
			}
		}
		return shutdown ? null : (GnutellaMessage) messages.removeFirst();
	}

	/**
	 * Shuts the queue down, releasing any waiting thread.
	 */
	public synchronized void shutdown() {
		shutdown = true;
		notifyAll();
	}

	/**
	 * Drops all queued messages.
	 */
	public synchronized void clear() {
		messages.clear();
	}
}
