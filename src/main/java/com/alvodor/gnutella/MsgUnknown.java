package com.alvodor.gnutella;

import java.io.ByteArrayOutputStream;

/**
 * A message of a function this servent does not know; its payload is kept
 * as it is.
 */
public class MsgUnknown extends GnutellaMessage {

	private byte[] data = new byte[0];

	public MsgUnknown(GnutellaMessageHeader header) {
		super(header);
	}

	protected void writeData(ByteArrayOutputStream out) {
		out.write(data, 0, data.length);
	}

	public void deserialize(byte[] data, int offset, int length) {
		this.data = copy(data, offset, length);
	}

	/**
	 * Unknown messages are dropped.
	 */
	public boolean route(GnutellaConnection connection, MessageRouterController controller) {
		return false;
	}
}
