package com.alvodor.napster;

import com.alvodor.common.ParseException;

import java.nio.charset.StandardCharsets;

/**
 * Parses whole messages, header included, in the byte order it was made for;
 * search and browse results get their own types.
 */
public class NapsterMessageParserFactory {

	private boolean bigEndian;

	/**
	 * @param bigEndian  true to convert the protocol's little-endian numbers, as a big-endian Java VM must
	 */
	public NapsterMessageParserFactory(boolean bigEndian) {
		this.bigEndian = bigEndian;
	}

	/**
	 * Parses a message.
	 * @param data  the message's bytes
	 * @param length  the number of bytes
	 * @return the message
	 * @throws ParseException  if the bytes are not one whole message
	 */
	public NapsterMessage parseBytesToMessage(byte[] data, int length) throws ParseException {
		if (length < 4 || length != 4 + NapsterMessage.getShort(data, 0, bigEndian)) {
			throw new ParseException("not a whole message: " + length + " bytes");
		}
		int type = NapsterMessage.getShort(data, 2, bigEndian);
		String text = new String(data, 4, length - 4, StandardCharsets.ISO_8859_1);
		if (type == 201) {
			return new NapsterSearchResultMessage(text);
		}
		if (type == 212) {
			return new NapsterBrowseResultMessage(text);
		}
		return new NapsterMessage(type, text);
	}
}
