// A stand-in for another Gnutella 0.4 servent, used by the tests and the example.
// It is not part of the library.
package stubs;

import java.io.*;
import java.net.*;
import java.util.*;

/**
 * Minimal Gnutella 0.4 servent: answers pings with pongs and queries with query hits
 * for the files named on the command line.
 */
public class GnutellaPeer implements Runnable {
	private static final String CONNECT = "GNUTELLA CONNECT/0.4\n\n";

	private final int port;
	private final String[] files;
	private final byte[] serventId = new byte[16];
	private final Socket socket;

	private GnutellaPeer(int port, String[] files, byte[] serventId, Socket socket) {
		this.port = port;
		this.files = files;
		System.arraycopy(serventId, 0, this.serventId, 0, 16);
		this.socket = socket;
	}

	/** Starts the peer: {@code <port> [<file> ...]}; blocks unless "stubs.inprocess" is set. */
	public static void main(String[] a) throws IOException, InterruptedException {
		Thread t = start(a);
		if (System.getProperty("stubs.inprocess") == null) {
			t.join();
		}
	}

	/** Opens the listening socket and starts the accept thread, which it returns. */
	public static Thread start(String[] a) throws IOException {
		final int port = Integer.parseInt(a[0]);
		final String[] files = new String[a.length - 1];
		System.arraycopy(a, 1, files, 0, files.length);
		final byte[] id = new byte[16];
		new Random().nextBytes(id);
		final ServerSocket server = new ServerSocket(port);
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Thread c = new Thread(new GnutellaPeer(port, files, id, server.accept()));
						c.setDaemon(true);
						c.start();
					}
				} catch (IOException e) {
					System.out.println("GnutellaPeer: " + e);
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Serves one connection. */
	public void run() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			byte[] hs = new byte[CONNECT.length()];
			in.readFully(hs);
			if (!new String(hs, "US-ASCII").equals(CONNECT)) {
				return;
			}
			out.write("GNUTELLA OK\n\n".getBytes("US-ASCII"));
			out.flush();
			byte[] head = new byte[23];
			while (true) {
				in.readFully(head);
				byte[] payload = new byte[(int) getInt(head, 19, 4)];
				in.readFully(payload);
				int f = head[16] & 0xff;
				String line = "GnutellaPeer: " + name(f) + " ttl=" + (head[17] & 0xff) + " hops=" + (head[18] & 0xff);
				// Only queries and pings get an answer, pushes are just logged, and nothing is
				// passed on to other connections. A Gnutella 0.4 servent, by contrast, also
				// forwards pings and queries to its other peers.
				if (f == 0x80) {
					int end = 2;
					while (end < payload.length && payload[end] != 0) {
						end++;
					}
					String text = new String(payload, 2, Math.max(0, end - 2), "ISO-8859-1");
					System.out.println(line + " \"" + text + "\"");
					query(out, head, text);
				} else {
					System.out.println(line);
					if (f == 0x00) {
						pong(out, head);
					}
				}
			}
		} catch (IOException e) {
			// client closed
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private void pong(OutputStream out, byte[] head) throws IOException {
		long kb = 0;
		for (int i = 0; i < files.length; i++) {
			kb += new File(files[i]).length();
		}
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		putInt(p, port, 2);
		p.write(socket.getLocalAddress().getAddress());
		putInt(p, files.length, 4);
		putInt(p, kb / 1024, 4);
		send(out, head, 0x01, p.toByteArray());
	}

	private void query(OutputStream out, byte[] head, String text) throws IOException {
		String[] words = text.toLowerCase().trim().split("\\s+");
		ByteArrayOutputStream hits = new ByteArrayOutputStream();
		int count = 0;
		for (int i = 0; i < files.length; i++) {
			String n = files[i].toLowerCase();
			boolean all = true;
			for (int w = 0; w < words.length; w++) {
				if (n.indexOf(words[w]) < 0) {
					all = false;
				}
			}
			if (all) {
				count++;
				putInt(hits, i, 4);
				putInt(hits, new File(files[i]).length(), 4);
				hits.write(files[i].getBytes("ISO-8859-1"));
				hits.write(0);
				hits.write(0);
			}
		}
		if (count == 0) {
			return;
		}
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(count);
		putInt(p, port, 2);
		p.write(socket.getLocalAddress().getAddress());
		// The speed field of every query hit is fixed at 0 rather than a measured speed.
		putInt(p, 0, 4);
		hits.writeTo(p);
		p.write(serventId);
		send(out, head, 0x81, p.toByteArray());
	}

	private static void send(OutputStream out, byte[] head, int function, byte[] payload) throws IOException {
		ByteArrayOutputStream m = new ByteArrayOutputStream();
		m.write(head, 0, 16);
		m.write(function);
		m.write(7);
		m.write(0);
		putInt(m, payload.length, 4);
		m.write(payload);
		out.write(m.toByteArray());
		out.flush();
	}

	private static String name(int f) {
		switch (f) {
		case 0x00: return "ping";
		case 0x01: return "pong";
		case 0x40: return "push";
		case 0x80: return "query";
		case 0x81: return "queryhit";
		default: return "unknown(0x" + Integer.toHexString(f) + ")";
		}
	}

	private static void putInt(ByteArrayOutputStream o, long v, int n) {
		for (int i = 0; i < n; i++) {
			o.write((int) (v >> (8 * i)) & 0xff);
		}
	}

	private static long getInt(byte[] b, int off, int n) {
		long v = 0;
		for (int i = n - 1; i >= 0; i--) {
			v = (v << 8) | (b[off + i] & 0xff);
		}
		return v;
	}
}
