package com.alvodor.gnutella;

import java.util.Random;

/**
 * The 23-byte header of a gnutella 0.4 message: message id, function, TTL,
 * hops and payload length.
 */
public class GnutellaMessageHeader {

	public static final int SIZE = 23;
	public static final int PING = 0;
	public static final int PONG = 1;
	public static final int PUSH = 64;
	public static final int QUERY = 128;
	public static final int QUERY_HIT = 129;

	private static final int DEFAULT_TTL = 7;
	private static Random random = new Random();

	private byte[] messageId = new byte[16];
	private int function;
	private int ttl;
	private int hops;
	private int dataLen;

	/**
	 * Constructs an empty header to be filled by deserialize().
	 */
	public GnutellaMessageHeader() {
	}

	/**
	 * Constructs the header of a new message with a fresh random id.
	 * @param function  the message's function
	 */
	public GnutellaMessageHeader(int function) {
		random.nextBytes(messageId);
		this.function = function;
		this.ttl = DEFAULT_TTL;
	}

	/**
	 * Constructs the header of a reply, which carries the id of the request.
	 * @param messageId  the request's id
	 * @param function  the reply's function
	 */
	public GnutellaMessageHeader(byte[] messageId, int function) {
		this.messageId = messageId;
		this.function = function;
		this.ttl = DEFAULT_TTL;
	}

	/**
	 * Reads the header from the buffer.
	 * @param b  the buffer
	 * @param offset  where the header starts
	 */
	public void deserialize(byte[] b, int offset) {
		System.arraycopy(b, offset, messageId, 0, 16);
		function = b[offset + 16] & 0xff;
		ttl = b[offset + 17] & 0xff;
		hops = b[offset + 18] & 0xff;
		dataLen = GnutellaMessage.getInt(b, offset + 19, 4);
	}

	/**
	 * Writes the header into the buffer.
	 * @param b  the buffer
	 * @param offset  where the header starts
	 */
	public void serialize(byte[] b, int offset) {
		System.arraycopy(messageId, 0, b, offset, 16);
		b[offset + 16] = (byte) function;
		b[offset + 17] = (byte) ttl;
		b[offset + 18] = (byte) hops;
		GnutellaMessage.putInt(b, offset + 19, 4, dataLen);
	}

	/**
	 * Takes one hop off the TTL and adds it to the hops, as before forwarding.
	 * @return true if the TTL stays above 0, so the message may be forwarded
	 */
	public boolean forward() {
		if (ttl <= 1) {
			return false;
		}
		ttl--;
		hops++;
		return true;
	}

	public byte[] getMessageId() {
		return messageId;
	}

	public int getFunction() {
		return function;
	}

	public int getTtl() {
		return ttl;
	}

	public int getHops() {
		return hops;
	}

	public int getDataLen() {
		return dataLen;
	}

	public void setDataLen(int dataLen) {
		this.dataLen = dataLen;
	}
}
