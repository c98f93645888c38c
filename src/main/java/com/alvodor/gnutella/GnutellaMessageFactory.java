package com.alvodor.gnutella;

import com.alvodor.common.ParseException;

/**
 * Turns received headers and payloads into messages.
 */
public interface GnutellaMessageFactory {

	/**
	 * Builds the message of the header's function from its payload.
	 * @param header  the message header
	 * @param data  the payload; only the first header.getDataLen() bytes are read
	 * @return the message
	 * @throws ParseException  if the payload is malformed
	 */
	public GnutellaMessage deserialize(GnutellaMessageHeader header, byte[] data) throws ParseException;
}
