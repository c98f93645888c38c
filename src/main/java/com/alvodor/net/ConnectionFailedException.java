package com.alvodor.net;

/**
 * A connection could not be made.
 */
public class ConnectionFailedException extends Exception {

	public ConnectionFailedException(String s) {
		super(s);
	}
}
