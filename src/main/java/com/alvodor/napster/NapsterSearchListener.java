package com.alvodor.napster;

import java.util.EventListener;

/**
 * Listens for search results.
 */
public interface NapsterSearchListener extends EventListener {

	public void searchResultReceived(NapsterSearchEvent evt);

	/** A server has sent all its results. */
	public void searchFinished(NapsterSearchEvent evt);
}
