package com.alvodor.napster;

import java.util.EventListener;

/**
 * Listens for the files of a browsed user.
 */
public interface NapsterBrowseListener extends EventListener {

	public void browseResultReceived(NapsterBrowseEvent evt);

	/** A server has sent all the user's files. */
	public void browseFinished(NapsterBrowseEvent evt);
}
