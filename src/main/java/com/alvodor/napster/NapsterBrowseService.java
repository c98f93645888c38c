package com.alvodor.napster;

import com.alvodor.common.SendMessageFailedException;

import java.util.EventListener;

/**
 * Lists the files of a user.
 */
public class NapsterBrowseService extends NapsterService {

	public void addBrowseListener(NapsterBrowseListener l) {
		listenerList.add(NapsterBrowseListener.class, l);
	}

	/**
	 * Asks for the files of a user.
	 * @param nick  the user's nick
	 * @throws SendMessageFailedException  if a napster is not connected
	 */
	public void browseFiles(String nick) throws SendMessageFailedException {
		sendAll(211, nick);
	}

	protected void messageReceived(Napster napster, NapsterMessage msg) {
		int type = msg.getType();
		if (type == 212 || type == 213) {
			NapsterBrowseEvent evt = new NapsterBrowseEvent(napster, type == 212 ? msg : null);
			EventListener[] listeners = listenerList.getListeners(NapsterBrowseListener.class);
			for (int i = listeners.length - 1; i >= 0; i--) {
				if (type == 212) {
					((NapsterBrowseListener) listeners[i]).browseResultReceived(evt);
				} else {
					((NapsterBrowseListener) listeners[i]).browseFinished(evt);
				}
			}
		}
	}
}
