package com.alvodor.gnutella;

import com.alvodor.common.ParseException;

import java.io.ByteArrayOutputStream;

/**
 * A push request: asks the servent of the given id to push a file to an
 * address.
 */
public class MsgPushRequest extends GnutellaMessage {

	private byte[] serventId;
	private int fileIndex;
	private byte[] ip;
	private int port;

	public MsgPushRequest(GnutellaMessageHeader header) {
		super(header);
	}

	protected void writeData(ByteArrayOutputStream out) {
		out.write(serventId, 0, 16);
		write(out, 4, fileIndex);
		out.write(ip, 0, 4);
		write(out, 2, port);
	}

	public void deserialize(byte[] data, int offset, int length) throws ParseException {
		checkLength(length, 26);
		serventId = copy(data, offset, 16);
		fileIndex = getInt(data, offset + 16, 4);
		ip = copy(data, offset + 20, 4);
		port = getInt(data, offset + 24, 2);
	}

	public boolean route(GnutellaConnection connection, MessageRouterController controller) {
		return controller.routePush(connection, this);
	}

	public byte[] getServentId() {
		return serventId;
	}

	public int getFileIndex() {
		return fileIndex;
	}

	/** @return the address to push to, dotted */
	public String getAddress() {
		return address(ip);
	}

	public int getPort() {
		return port;
	}
}
