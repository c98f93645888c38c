package com.alvodor.napster;

/**
 * Receives the raw messages that a protocol handler reads.
 */
public interface RawDataReceivable {

	/**
	 * Receives one whole message, header included.
	 * @param data  the message's bytes
	 * @param length  the number of bytes
	 */
	public void receive(byte[] data, int length);
}
