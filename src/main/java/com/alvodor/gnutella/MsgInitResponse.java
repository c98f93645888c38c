package com.alvodor.gnutella;

import com.alvodor.common.ParseException;

import java.io.ByteArrayOutputStream;

/**
 * A pong: a servent's address and how much it shares.
 */
public class MsgInitResponse extends GnutellaMessage {

	private int port;
	private byte[] ip;
	private int fileCount;
	private int kbCount;

	public MsgInitResponse(GnutellaMessageHeader header) {
		super(header);
	}

	/**
	 * Constructs a pong.
	 * @param header  the header, with the ping's id
	 * @param port  the servent's port
	 * @param ip  the servent's four address octets
	 * @param fileCount  the number of files shared
	 * @param kbCount  the kilobytes shared
	 */
	public MsgInitResponse(GnutellaMessageHeader header, int port, byte[] ip, int fileCount, int kbCount) {
		super(header);
		this.port = port;
		this.ip = ip;
		this.fileCount = fileCount;
		this.kbCount = kbCount;
	}

	protected void writeData(ByteArrayOutputStream out) {
		write(out, 2, port);
		out.write(ip, 0, 4);
		write(out, 4, fileCount);
		write(out, 4, kbCount);
	}

	public void deserialize(byte[] data, int offset, int length) throws ParseException {
		checkLength(length, 14);
		port = getInt(data, offset, 2);
		ip = copy(data, offset + 2, 4);
		fileCount = getInt(data, offset + 6, 4);
		kbCount = getInt(data, offset + 10, 4);
	}

	public boolean route(GnutellaConnection connection, MessageRouterController controller) {
		return controller.routeInitResponse(connection, this);
	}

	public int getPort() {
		return port;
	}

	/** @return the servent's address, dotted */
	public String getAddress() {
		return address(ip);
	}

	public int getFileCount() {
		return fileCount;
	}

	public int getKbCount() {
		return kbCount;
	}
}
