/*
 * Tests a GnutellaConnectionManager over real loopback sockets. One test runs against the peer
 * started by GnutellaPeer.main; three run against a bare ServerSocket that the test drives by hand
 * as the remote side. Each test builds its manager through connect, which wires a Collector as
 * both message and connection listener, and then waits on the Collector's lists instead of
 * sleeping. The hand-driven tests show the wire order: the manager writes the 22-byte connect line
 * and reads the reply before messages flow.
 */
package com.alvodor.gnutella;

import static org.junit.Assert.*;

import com.alvodor.net.ConnectionEvent;
import com.alvodor.net.ConnectionListener;
import com.alvodor.net.ConnectionModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.junit.Test;

import stubs.GnutellaPeer;

/**
 * The library joined as the example joins it, against the stand-in peer and
 * against peers that misbehave.
 */
public class GnutellaConnectionTest {

	/** Collects messages and connection events. */
	static class Collector implements GnutellaMessageListener, ConnectionListener {
		/**
		 * Both lists are filled from the manager's threads under the Collector's monitor, and each
		 * addition wakes waitFor.
		 */
		ArrayList messages = new ArrayList();
		ArrayList events = new ArrayList();

		public synchronized void messageReceived(GnutellaMessageEvent evt) {
			messages.add(evt.getMessage());
			notifyAll();
		}

		public void connectionStarting(ConnectionEvent evt) {
			add(evt);
		}

		public void connectionEstablished(ConnectionEvent evt) {
			add(evt);
		}

		public void connectionClosed(ConnectionEvent evt) {
			add(evt);
		}

		synchronized void add(ConnectionEvent evt) {
			events.add(evt);
			notifyAll();
		}

		/**
		 * Waits up to five seconds for the list to reach size, rechecking at least every 100 ms,
		 * then fails with the list's contents if it is still short. A list that is already long
		 * enough returns at once.
		 */
		synchronized void waitFor(ArrayList list, int size) throws InterruptedException {
			long end = System.currentTimeMillis() + 5000;
			while (list.size() < size && System.currentTimeMillis() < end) {
				wait(100);
			}
			assertTrue("waited for " + size + " of " + list, list.size() >= size);
		}
	}

	/**
	 * connect must return before the handshake ends. The hand-driven tests call server.accept only
	 * after this helper returns, and the pending connection waits in the accept queue until then.
	 */
	private Collector connect(int port) throws Exception {
		GnutellaConnectionManager manager = new GnutellaConnectionManager(new GnutellaContext(new DefaultGnutellaFactory(), InetAddress.getLoopbackAddress(), 6346));
		Collector collector = new Collector();
		manager.getMessageRouter().addMessageListener(collector);
		manager.getConnectionList().setConnectionListener(collector);
		manager.connect(new ConnectionModel("127.0.0.1", port));
		manager.send(new MsgInit(new GnutellaMessageHeader(GnutellaMessageHeader.PING)));
		manager.send(new MsgQuery(new GnutellaMessageHeader(GnutellaMessageHeader.QUERY), 0, "Depeche"));
		return collector;
	}

	@Test
	public void pingAndQueryAgainstThePeer() throws Exception {
		File song = File.createTempFile("depeche-mode", ".mp3");
		FileOutputStream out = new FileOutputStream(song);
		out.write(new byte[2048]);
		out.close();
		// The property is set before the peer starts. The peer is given port 16346, the 2048-byte
		// temp file and a second name.
		System.setProperty("stubs.inprocess", "true");
		GnutellaPeer.main(new String[] {"16346", song.getPath(), "other.mp3"});

		// The query text matches the temp file's name prefix in a different case. Exactly one hit
		// is expected, so other.mp3 must not match.
		Collector c = connect(16346);
		c.waitFor(c.messages, 2);
		MsgInitResponse pong = (MsgInitResponse) c.messages.get(0);
		assertEquals(16346, pong.getPort());
		assertEquals("127.0.0.1", pong.getAddress());
		assertEquals(2, pong.getFileCount());
		// The shared temp file holds 2048 bytes, i.e. 2 KB, matching the expected KB count.
		assertEquals(2, pong.getKbCount());
		MsgQueryResponse hit = (MsgQueryResponse) c.messages.get(1);
		assertEquals(1, hit.getHitCount());
		assertEquals(song.getPath(), hit.getFilename(0));
		assertEquals(2048, hit.getFileSize(0));
		// The first event comes before the connection is up; the second must be ESTABLISHED.
		assertEquals(ConnectionEvent.ESTABLISHED, ((ConnectionEvent) c.events.get(1)).getStatus());
	}

	@Test
	public void closedByThePeerEndsTheConnection() throws Exception {
		ServerSocket server = new ServerSocket(0);
		Collector c = connect(server.getLocalPort());
		Socket s = server.accept();
		InputStream in = s.getInputStream();
		// "GNUTELLA CONNECT/0.4" is 20 characters plus two newlines, so exactly 22 bytes are read.
		byte[] connect = new byte[22];
		new java.io.DataInputStream(in).readFully(connect);
		assertEquals("GNUTELLA CONNECT/0.4\n\n", new String(connect, "US-ASCII"));
		OutputStream out = s.getOutputStream();
		out.write("GNUTELLA OK\n\n".getBytes("US-ASCII"));
		out.flush();
		// Closing right after the OK reply gives the manager end of stream; its third event must
		// be CLOSED.
		s.close();
		c.waitFor(c.events, 3);
		assertEquals(ConnectionEvent.CLOSED, ((ConnectionEvent) c.events.get(2)).getStatus());
		server.close();
	}

	@Test
	public void headerInPiecesIsReadWholeAndACutMessageIsDropped() throws Exception {
		ServerSocket server = new ServerSocket(0);
		Collector c = connect(server.getLocalPort());
		Socket s = server.accept();
		new java.io.DataInputStream(s.getInputStream()).readFully(new byte[22]);
		OutputStream out = s.getOutputStream();
		out.write("GNUTELLA OK\n\n".getBytes("US-ASCII"));
		byte[] first = new MsgQuery(new GnutellaMessageHeader(GnutellaMessageHeader.QUERY), 0, "depeche").serialize();
		// Only the first 10 bytes go out, then a 300 ms pause, so the reader gets the header in
		// two reads and must join them before parsing.
		out.write(first, 0, 10);
		out.flush();
		Thread.sleep(300);
		out.write(first, 10, first.length - 10);
		byte[] cut = new MsgQuery(new GnutellaMessageHeader(GnutellaMessageHeader.QUERY), 0, "mode").serialize();
		// The second query loses its last 3 bytes before the socket closes. It must be dropped,
		// leaving only the one whole query.
		out.write(cut, 0, cut.length - 3);
		out.flush();
		s.close();
		// The third event means the connection has ended, so every message it will deliver has
		// already been collected.
		c.waitFor(c.events, 3);
		assertEquals(1, c.messages.size());
		assertEquals("depeche", ((MsgQuery) c.messages.get(0)).getSearchString());
		server.close();
	}

	@Test
	public void refusedHandshakeIsAnError() throws Exception {
		ServerSocket server = new ServerSocket(0);
		Collector c = connect(server.getLocalPort());
		Socket s = server.accept();
		// A refusal is written instead of the OK line; the second event must be ERRORED with
		// "handshake" in its message.
		s.getOutputStream().write("GNUTELLA/0.6 503 Busy\n\n".getBytes("US-ASCII"));
		c.waitFor(c.events, 2);
		ConnectionEvent closed = (ConnectionEvent) c.events.get(1);
		assertEquals(ConnectionEvent.ERRORED, closed.getStatus());
		assertTrue(closed.getErrorMessage().indexOf("handshake") >= 0);
		s.close();
		server.close();
	}
}
