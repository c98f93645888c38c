package com.alvodor.napster;

/**
 * The settings a MultiNapster's connections share.
 */
public class MultiNapsterContext {

	private int port;

	/**
	 * @param port  the data port that every connection announces
	 */
	public MultiNapsterContext(int port) {
		this.port = port;
	}

	public int getPort() {
		return port;
	}
}
