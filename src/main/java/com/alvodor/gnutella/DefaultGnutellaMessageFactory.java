/*
 * Builds the message object that matches the header's function code, with MsgUnknown for any other
 * code, then has it parse the payload from offset 0.
 */
package com.alvodor.gnutella;

import com.alvodor.common.ParseException;

/**
 * Default implementation of the <code>GnutellaMessageFactory</code> interface in which
 * the gnutella system creates gnutella <code>{@link GnutellaMessage}</code> objects.
 */
public class DefaultGnutellaMessageFactory implements GnutellaMessageFactory {

	public GnutellaMessage deserialize(GnutellaMessageHeader header, byte[] data)
			throws ParseException {
		GnutellaMessage msg = null;
		switch (header.getFunction()) {
			case GnutellaMessageHeader.PING:
				msg = new MsgInit(header);
				break;
			case GnutellaMessageHeader.PONG:
				msg = new MsgInitResponse(header);
				break;
			case GnutellaMessageHeader.QUERY:
				msg = new MsgQuery(header);
				break;
			case GnutellaMessageHeader.QUERY_HIT:
				msg = new MsgQueryResponse(header);
				break;
			case GnutellaMessageHeader.PUSH:
				msg = new MsgPushRequest(header);
				break;
			// Unlisted function codes still yield a message, so the switch never leaves msg null.
			default:
				msg = new MsgUnknown(header);
				break;
		}

		// The length comes from the header rather than data.length, because the array may be a
		// larger buffer than the payload.
		msg.deserialize(data, 0, header.getDataLen());
		return msg;
	}
}
