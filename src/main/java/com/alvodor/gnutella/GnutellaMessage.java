package com.alvodor.gnutella;

import com.alvodor.common.ParseException;

import java.io.ByteArrayOutputStream;

/**
 * A gnutella 0.4 message: a header and a payload. Each message routes itself
 * through the controller.
 */
public abstract class GnutellaMessage {

	protected GnutellaMessageHeader header;

	/**
	 * Constructs a message with the given header.
	 * @param header  the header
	 */
	public GnutellaMessage(GnutellaMessageHeader header) {
		this.header = header;
	}

	public GnutellaMessageHeader getHeader() {
		return header;
	}

	/**
	 * Writes the header, with the payload's length, and the payload.
	 * @return the message's bytes
	 * @throws ParseException  if the message cannot be written
	 */
	public byte[] serialize() throws ParseException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[GnutellaMessageHeader.SIZE], 0, GnutellaMessageHeader.SIZE);
		writeData(out);
		byte[] b = out.toByteArray();
		header.setDataLen(b.length - GnutellaMessageHeader.SIZE);
		header.serialize(b, 0);
		return b;
	}

	/**
	 * Writes the payload.
	 * @param out  the stream to write to
	 */
	protected abstract void writeData(ByteArrayOutputStream out);

	/**
	 * Reads the payload.
	 * @param data  the buffer
	 * @param offset  where the payload starts
	 * @param length  the payload's length
	 * @throws ParseException  if the payload is malformed
	 */
	public abstract void deserialize(byte[] data, int offset, int length) throws ParseException;

	/**
	 * Routes this message through the controller.
	 * @param connection  the connection it came from
	 * @param controller  the routing controller
	 * @return true if the listeners are to be told of it
	 */
	public abstract boolean route(GnutellaConnection connection, MessageRouterController controller);

	/**
	 * Reads a little-endian number of len bytes.
	 */
	static int getInt(byte[] b, int offset, int len) {
		int value = 0;
		for (int i = len - 1; i >= 0; i--) {
			value = (value << 8) | (b[offset + i] & 0xff);
		}
		return value;
	}

	/**
	 * Writes a little-endian number of len bytes.
	 */
	static void putInt(byte[] b, int offset, int len, int value) {
		for (int i = 0; i < len; i++) {
			b[offset + i] = (byte) (value >> (8 * i));
		}
	}

	/**
	 * Writes a little-endian number of len bytes to the stream.
	 */
	static void write(ByteArrayOutputStream out, int len, int value) {
		byte[] b = new byte[len];
		putInt(b, 0, len, value);
		out.write(b, 0, len);
	}

	/**
	 * Checks that a payload holds at least min bytes.
	 */
	static void checkLength(int length, int min) throws ParseException {
		if (length < min) {
			throw new ParseException("payload too short: " + length);
		}
	}

	/**
	 * Returns the dotted form of four address octets.
	 */
	static String address(byte[] ip) {
		return (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff);
	}

	/**
	 * Copies len bytes out of the buffer.
	 */
	static byte[] copy(byte[] b, int offset, int len) {
		byte[] c = new byte[len];
		System.arraycopy(b, offset, c, 0, len);
		return c;
	}
}
