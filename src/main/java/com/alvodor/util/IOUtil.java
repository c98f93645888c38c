package com.alvodor.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Closes streams and sockets quietly; each method accepts null.
 */
public class IOUtil {

	/**
	 * Closes the input stream, ignoring any error.
	 * @param in  the stream, or null
	 */
	public static void closeStream(InputStream in) {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Closes the output stream, ignoring any error.
	 * @param out  the stream, or null
	 */
	public static void closeStream(OutputStream out) {
		try {
			if (out != null) {
				out.close();
			}
		} catch (IOException e) {
		}
	}

	/**
	 * Closes the socket, ignoring any error.
	 * @param socket  the socket, or null
	 */
	public static void closeSocket(Socket socket) {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
		}
	}
}
