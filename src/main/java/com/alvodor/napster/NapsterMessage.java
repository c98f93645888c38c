package com.alvodor.napster;

import com.alvodor.common.ParseException;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A napster message: a type and its data text. On the wire it is a 2-byte
 * data length and a 2-byte type, both little-endian, then the data.
 */
public class NapsterMessage {

	private int type;
	private String data;
	/** The data's fields, for the messages that read them. */
	protected String[] fields;

	/**
	 * Constructs a message.
	 * @param type  the message type
	 * @param data  the data text
	 */
	public NapsterMessage(int type, String data) {
		this.type = type;
		this.data = data;
	}

	/**
	 * Constructs a message whose data must hold at least count fields.
	 * @throws ParseException  if it holds fewer
	 */
	protected NapsterMessage(int type, String data, int count) throws ParseException {
		this(type, data);
		fields = split(data);
		if (fields.length < count) {
			throw new ParseException("message " + type + " has " + fields.length + " fields: " + data);
		}
	}

	public int getType() {
		return type;
	}

	public String getData() {
		return data;
	}

	/** @return the length of the data in bytes */
	public int length() {
		return data.length();
	}

	/**
	 * Writes the message.
	 * @param bigEndian  true to write the numbers little-endian, converted from a big-endian VM
	 * @return the message's bytes
	 */
	public byte[] serialize(boolean bigEndian) {
		byte[] d = data.getBytes(StandardCharsets.ISO_8859_1);
		byte[] b = new byte[4 + d.length];
		putShort(b, 0, d.length, bigEndian);
		putShort(b, 2, type, bigEndian);
		System.arraycopy(d, 0, b, 4, d.length);
		return b;
	}

	public String toString() {
		return type + " " + data;
	}

	/**
	 * Reads a 2-byte number, little-endian if bigEndian is set.
	 */
	static int getShort(byte[] b, int offset, boolean bigEndian) {
		int first = b[offset] & 0xff;
		int second = b[offset + 1] & 0xff;
		return bigEndian ? first | (second << 8) : (first << 8) | second;
	}

	private static void putShort(byte[] b, int offset, int value, boolean bigEndian) {
		b[offset + (bigEndian ? 0 : 1)] = (byte) value;
		b[offset + (bigEndian ? 1 : 0)] = (byte) (value >> 8);
	}

	/**
	 * Splits data into its space-separated fields; a field in double quotes
	 * keeps its spaces and loses its quotes.
	 * @param data  the text
	 * @return the fields
	 */
	public static String[] split(String data) {
		ArrayList fields = new ArrayList();
		int i = 0;
		while (i < data.length()) {
			if (data.charAt(i) == ' ') {
				i++;
			} else if (data.charAt(i) == '"') {
				int end = data.indexOf('"', i + 1);
				end = end < 0 ? data.length() : end;
				fields.add(data.substring(i + 1, end));
				i = end + 1;
			} else {
				int end = data.indexOf(' ', i);
				end = end < 0 ? data.length() : end;
				fields.add(data.substring(i, end));
				i = end;
			}
		}
		return (String[]) fields.toArray(new String[fields.size()]);
	}
}
