package com.alvodor.net;

import java.net.Socket;

/**
 * An object that serves a connected socket, such as a protocol handler.
 */
public interface SocketHandler {

	/**
	 * Serves the socket until the connection ends.
	 * @param socket  the connected socket
	 */
	public void handle(Socket socket);
}
