package com.alvodor.gnutella;

import com.alvodor.common.ParseException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A query hit: a servent's address and speed, the matching files and the
 * servent's id.
 */
public class MsgQueryResponse extends GnutellaMessage {

	private int port;
	private byte[] ip;
	private int speed;
	private byte[] serventId;
	/** The hits, each a Hit. */
	private ArrayList hits = new ArrayList();

	/** One file of the hit. */
	private static class Hit {
		int index;
		int size;
		String name;
	}

	public MsgQueryResponse(GnutellaMessageHeader header) {
		super(header);
	}

	/**
	 * Constructs a query hit without hits; addHit() adds them.
	 * @param header  the header, with the query's id
	 * @param port  the servent's port
	 * @param ip  the servent's four address octets
	 * @param speed  the servent's speed
	 * @param serventId  the servent's id
	 */
	public MsgQueryResponse(GnutellaMessageHeader header, int port, byte[] ip, int speed, byte[] serventId) {
		super(header);
		this.port = port;
		this.ip = ip;
		this.speed = speed;
		this.serventId = serventId;
	}

	/**
	 * Adds a hit.
	 * @param index  the file's index
	 * @param size  the file's size
	 * @param name  the file's name
	 */
	public void addHit(int index, int size, String name) {
		Hit hit = new Hit();
		hit.index = index;
		hit.size = size;
		hit.name = name;
		hits.add(hit);
	}

	protected void writeData(ByteArrayOutputStream out) {
		out.write(hits.size());
		write(out, 2, port);
		out.write(ip, 0, 4);
		write(out, 4, speed);
		for (int i = 0; i < hits.size(); i++) {
			write(out, 4, getFileIndex(i));
			write(out, 4, getFileSize(i));
			byte[] name = getFilename(i).getBytes(StandardCharsets.ISO_8859_1);
			out.write(name, 0, name.length);
			out.write(0);
			out.write(0);
		}
		out.write(serventId, 0, 16);
	}

	public void deserialize(byte[] data, int offset, int length) throws ParseException {
		checkLength(length, 27);
		int count = data[offset] & 0xff;
		port = getInt(data, offset + 1, 2);
		ip = copy(data, offset + 3, 4);
		speed = getInt(data, offset + 7, 4);
		int end = offset + length - 16;
		int pos = offset + 11;
		for (int i = 0; i < count; i++) {
			checkLength(end - pos, 10);
			int start = pos + 8;
			int stop = start;
			while (stop < end && data[stop] != 0) {
				stop++;
			}
			addHit(getInt(data, pos, 4), getInt(data, pos + 4, 4), new String(data, start, stop - start, StandardCharsets.ISO_8859_1));
			pos = stop + 2;
		}
		checkLength(end - pos, 0);
		serventId = copy(data, end, 16);
	}

	public boolean route(GnutellaConnection connection, MessageRouterController controller) {
		return controller.routeQueryResponse(connection, this);
	}

	public int getPort() {
		return port;
	}

	/** @return the servent's address, dotted */
	public String getAddress() {
		return address(ip);
	}

	public byte[] getServentId() {
		return serventId;
	}

	public int getHitCount() {
		return hits.size();
	}

	public int getFileIndex(int hit) {
		return ((Hit) hits.get(hit)).index;
	}

	public int getFileSize(int hit) {
		return ((Hit) hits.get(hit)).size;
	}

	public String getFilename(int hit) {
		return ((Hit) hits.get(hit)).name;
	}
}
