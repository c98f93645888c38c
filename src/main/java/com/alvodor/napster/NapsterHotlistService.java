package com.alvodor.napster;

import com.alvodor.common.SendMessageFailedException;

import java.util.EventListener;

/**
 * Keeps a hotlist of users, whose signons and signoffs the server reports.
 */
public class NapsterHotlistService extends NapsterService {

	public void addHotlistListener(NapsterHotlistListener l) {
		listenerList.add(NapsterHotlistListener.class, l);
	}

	/**
	 * Adds a user of the hotlist kept from an earlier session.
	 * @throws SendMessageFailedException  if a napster is not connected
	 */
	public void addInitialHotlist(String nick) throws SendMessageFailedException {
		sendAll(208, nick);
	}

	/**
	 * Adds a user to the hotlist.
	 * @throws SendMessageFailedException  if a napster is not connected
	 */
	public void addToHotlist(String nick) throws SendMessageFailedException {
		sendAll(207, nick);
	}

	protected void messageReceived(Napster napster, NapsterMessage msg) {
		int type = msg.getType();
		if (type == 301 || type == 302 || type == 209 || type == 210) {
			NapsterHotlistEvent evt = new NapsterHotlistEvent(napster, msg);
			EventListener[] listeners = listenerList.getListeners(NapsterHotlistListener.class);
			for (int i = listeners.length - 1; i >= 0; i--) {
				NapsterHotlistListener l = (NapsterHotlistListener) listeners[i];
				if (type == 301) {
					l.userAdded(evt);
				} else if (type == 302) {
					l.userNotAdded(evt);
				} else if (type == 209) {
					l.userLoggedOn(evt);
				} else {
					l.userLoggedOff(evt);
				}
			}
		}
	}
}
