package com.alvodor.gnutella;

/**
 * Statistics kept over a connection manager.
 */
public class GnutellaStatistics {

	/** The manager whose connections these statistics describe. */
	protected GnutellaConnectionManager conman;

	/**
	 * Constructs statistics over the given manager.
	 * @param conman  the connection manager
	 */
	public GnutellaStatistics(GnutellaConnectionManager conman) {
		this.conman = conman;
	}
}
