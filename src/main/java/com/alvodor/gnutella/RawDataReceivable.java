package com.alvodor.gnutella;

import com.alvodor.common.ParseException;

/**
 * Receives the raw messages that a protocol handler reads.
 */
public interface RawDataReceivable {

	/**
	 * Receives one message.
	 * @param connection  the connection it was read on
	 * @param header  the message's header
	 * @param data  the payload, of which the first header.getDataLen() bytes count
	 * @throws ParseException  if the payload is malformed
	 */
	public void receive(GnutellaConnection connection, GnutellaMessageHeader header, byte[] data) throws ParseException;
}
