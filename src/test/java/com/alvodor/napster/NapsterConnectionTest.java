/*
 * Tests the byte format of NapsterMessage in both byte orders, and the ways connectSearchServer
 * ends: reaching a server, a busy reply, an unknown host and a closed port. StandIn.start runs
 * once before the tests, so connectSearchServer has a server to reach.
 */
package com.alvodor.napster;

import static org.junit.Assert.*;

import com.alvodor.common.ParseException;
import com.alvodor.common.SendMessageFailedException;
import com.alvodor.net.ConnectionFailedException;
import com.alvodor.net.ConnectionModel;
import com.alvodor.net.ServerBusyException;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Message bytes, and connections to the stand-in through its search server.
 */
public class NapsterConnectionTest {

	private static final ConnectionModel SEARCH = new ConnectionModel("server.napster.com", 8876);

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
	}

	@Test
	public void messageBytesRoundTripInBothByteOrders() throws Exception {
		// Little-endian frame: length 5 in the first two bytes, type 200 in the next two, then the
		// 5 data bytes, 9 bytes in all. Serializing must give the same bytes back.
		byte[] little = {5, 0, (byte) 200, 0, 'm', 'o', 'd', 'e', '!'};
		NapsterMessage msg = new NapsterMessageParserFactory(true).parseBytesToMessage(little, little.length);
		assertEquals(200, msg.getType());
		assertEquals("mode!", msg.getData());
		assertArrayEquals(little, msg.serialize(true));

		// The big-endian frame holds the same fields with the bytes of each two-byte field
		// swapped.
		byte[] big = {0, 5, 0, (byte) 200, 'm', 'o', 'd', 'e', '!'};
		msg = new NapsterMessageParserFactory(false).parseBytesToMessage(big, big.length);
		assertEquals(200, msg.getType());
		assertArrayEquals(big, msg.serialize(false));

		try {
			// Only 7 of the 9 bytes are given: the 4-byte header promises 5 data bytes but only 3
			// are there, so parsing fails.
			new NapsterMessageParserFactory(true).parseBytesToMessage(little, 7);
			fail("truncated message parsed");
		} catch (ParseException e) {
		}
	}

	@Test
	public void connectSearchServerReachesAServer() throws Exception {
		NapsterConnection c = new NapsterConnection(new NapsterContext("searcher", "pw", false));
		final ArrayList received = new ArrayList();
		c.addMessageListener(new RawMessageListener() {
			public void messageReceived(RawMessageEvent evt) {
				synchronized (received) {
					received.add(evt.getMessage());
					received.notifyAll();
				}
			}
		});
		// SEARCH names another host, yet the connection that results is to 127.0.0.1.
		c.connectSearchServer(SEARCH);
		assertEquals("127.0.0.1", c.getConnectionModel().getHost());
		c.send(new NapsterMessage(7, "nobodyyet"));
		synchronized (received) {
			if (received.isEmpty()) {
				received.wait(5000);
			}
		}
		// The reply is expected as type 8 carrying the same data.
		assertEquals("8 nobodyyet", received.get(0).toString());
		c.disconnect();
		try {
			// After disconnect, send must throw SendMessageFailedException.
			c.send(new NapsterMessage(7, "x"));
			fail("sent after disconnect");
		} catch (SendMessageFailedException e) {
		}
	}

	@Test
	public void searchServerFailures() throws Exception {
		final ServerSocket busy = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					// Acts as a search server that answers busy and hangs up.
					Socket s = busy.accept();
					s.getOutputStream().write("busy\n".getBytes());
					s.close();
				} catch (Exception e) {
				}
			}
		}.start();
		NapsterConnection c = new NapsterConnection(new NapsterContext("x", "y", false));
		try {
			c.connectSearchServer(new ConnectionModel("localhost", busy.getLocalPort()));
			fail("busy not reported");
		} catch (ServerBusyException e) {
		}
		busy.close();
		try {
			// The .invalid domain never resolves, so UnknownHostException is expected.
			c.connectSearchServer(new ConnectionModel("nowhere.invalid", 8876));
			fail("unknown host not reported");
		} catch (UnknownHostException e) {
		}
		try {
			// busy is closed by now, so this port refuses the connection and the failure is
			// ConnectionFailedException.
			c.connectSearchServer(new ConnectionModel("localhost", busy.getLocalPort()));
			fail("nothing listening not reported");
		} catch (ConnectionFailedException e) {
		}
	}
}
