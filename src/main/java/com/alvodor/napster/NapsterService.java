package com.alvodor.napster;

import com.alvodor.common.SendMessageFailedException;

import java.util.ArrayList;
import javax.swing.event.EventListenerList;

/**
 * The base of the services: the napsters a service acts over, whose
 * messages it hears, and its listeners.
 */
public abstract class NapsterService {

	protected ArrayList napsters = new ArrayList();
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * Makes the service act over the napster and hear its messages.
	 */
	void addNapster(Napster napster) {
		napsters.add(napster);
		napster.addService(this);
	}

	/**
	 * Sends a message through every napster of the service.
	 * @throws SendMessageFailedException  if a napster is not connected; the others still send
	 */
	protected void sendAll(int type, String data) throws SendMessageFailedException {
		SendMessageFailedException failed = null;
		for (int i = 0; i < napsters.size(); i++) {
			try {
				((Napster) napsters.get(i)).send(new NapsterMessage(type, data));
			} catch (SendMessageFailedException e) {
				failed = e;
			}
		}
		if (failed != null) {
			throw failed;
		}
	}

	/**
	 * Hears a message that one of the napsters received.
	 */
	protected abstract void messageReceived(Napster napster, NapsterMessage msg);
}
