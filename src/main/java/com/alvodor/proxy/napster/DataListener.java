package com.alvodor.proxy.napster;

import java.util.EventListener;

/**
 * Listener to handle passing raw data.  Useful in proxy operation
 * where received data is mostly passed "as is" to another recipient/connection.
 *
 */
public interface DataListener extends EventListener {
	
	/**
	 * Raw data received and ready to be processed as specified.
	 * @param data Data that was received, is not modified or parsed.
	 * @param length Length of data received.
	 */
	public void dataReceived(byte[] data, int length);
}
