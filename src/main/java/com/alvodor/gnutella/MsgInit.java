package com.alvodor.gnutella;

import java.io.ByteArrayOutputStream;

/**
 * A ping, which asks servents to announce themselves; it has no payload.
 */
public class MsgInit extends GnutellaMessage {

	public MsgInit(GnutellaMessageHeader header) {
		super(header);
	}

	protected void writeData(ByteArrayOutputStream out) {
	}

	public void deserialize(byte[] data, int offset, int length) {
	}

	public boolean route(GnutellaConnection connection, MessageRouterController controller) {
		return controller.routeInit(connection, this);
	}
}
