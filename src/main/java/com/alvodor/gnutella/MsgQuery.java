package com.alvodor.gnutella;

import com.alvodor.common.ParseException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A query: a minimum speed and the search text.
 */
public class MsgQuery extends GnutellaMessage {

	private int minSpeed;
	private String searchString;

	public MsgQuery(GnutellaMessageHeader header) {
		super(header);
	}

	/**
	 * Constructs a query.
	 * @param header  the header
	 * @param minSpeed  the minimum speed of the servents to answer
	 * @param searchString  the search text
	 */
	public MsgQuery(GnutellaMessageHeader header, int minSpeed, String searchString) {
		super(header);
		this.minSpeed = minSpeed;
		this.searchString = searchString;
	}

	protected void writeData(ByteArrayOutputStream out) {
		write(out, 2, minSpeed);
		byte[] b = searchString.getBytes(StandardCharsets.ISO_8859_1);
		out.write(b, 0, b.length);
		out.write(0);
	}

	public void deserialize(byte[] data, int offset, int length) throws ParseException {
		checkLength(length, 3);
		minSpeed = getInt(data, offset, 2);
		int end = offset + 2;
		while (end < offset + length - 1 && data[end] != 0) {
			end++;
		}
		searchString = new String(data, offset + 2, end - offset - 2, StandardCharsets.ISO_8859_1);
	}

	public boolean route(GnutellaConnection connection, MessageRouterController controller) {
		return controller.routeQuery(connection, this);
	}

	public String getSearchString() {
		return searchString;
	}
}
