package com.alvodor.net;

/**
 * The server has no room for another connection.
 */
public class ServerBusyException extends Exception {

	public ServerBusyException(String s) {
		super(s);
	}
}
