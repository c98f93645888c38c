package com.alvodor.napster;

import com.alvodor.common.SendMessageFailedException;

import java.util.EventListener;

/**
 * Searches the servers of its napsters for files.
 */
public class NapsterSearchService extends NapsterService {

	public void addSearchListener(NapsterSearchListener l) {
		listenerList.add(NapsterSearchListener.class, l);
	}

	/**
	 * Searches for files whose names contain the query's words.
	 * @param query  the words
	 * @param max  the most results wanted from each server
	 * @throws SendMessageFailedException  if a napster is not connected
	 */
	public void search(String query, int max) throws SendMessageFailedException {
		search(query, max, null);
	}

	/**
	 * Searches with more criteria, such as <code>BITRATE "AT LEAST" "128"</code>.
	 * @param criteria  the criteria to append, or null for none
	 * @throws SendMessageFailedException  if a napster is not connected
	 */
	public void search(String query, int max, String criteria) throws SendMessageFailedException {
		sendAll(200, "FILENAME CONTAINS \"" + query + "\" MAX_RESULTS " + max + (criteria == null ? "" : " " + criteria));
	}

	protected void messageReceived(Napster napster, NapsterMessage msg) {
		int type = msg.getType();
		if (type == 201 || type == 202) {
			NapsterSearchEvent evt = new NapsterSearchEvent(napster, type == 201 ? msg : null);
			EventListener[] listeners = listenerList.getListeners(NapsterSearchListener.class);
			for (int i = listeners.length - 1; i >= 0; i--) {
				if (type == 201) {
					((NapsterSearchListener) listeners[i]).searchResultReceived(evt);
				} else {
					((NapsterSearchListener) listeners[i]).searchFinished(evt);
				}
			}
		}
	}
}
