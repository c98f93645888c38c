package com.alvodor.gnutella;

import static org.junit.Assert.*;

import com.alvodor.common.ParseException;
import com.alvodor.net.ConnectionModel;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

/**
 * The 0.4 message formats and routing rules, the connection list and the
 * default factory.
 */
public class RoutingTest {

	/** A connection that records what is sent through it. */
	static class Recorder extends GnutellaConnection {
		/**
		 * send is overridden, so messages routed to this connection are stored in order instead of
		 * written. The connection is built with null as its first argument.
		 */
		ArrayList sent = new ArrayList();

		Recorder(int port) {
			super(null, new ConnectionModel("127.0.0.1", port));
		}

		public void send(GnutellaMessage msg) {
			sent.add(msg);
		}
	}

	private DefaultGnutellaFactory factory = new DefaultGnutellaFactory();
	private GnutellaContext context;
	private ConnectionList list = new ConnectionList();
	private Recorder a = new Recorder(1);
	private Recorder b = new Recorder(2);
	private AbstractMessageRouter router;
	private ArrayList told = new ArrayList();

	@Before
	public void setUp() throws Exception {
		context = new GnutellaContext(factory, InetAddress.getByName("10.0.0.1"), 6346);
		router = factory.newMessageRouter(context, list);
		// The list reports received messages to the router, and the router was given the list to
		// send through, so the two are linked both ways.
		list.setMessageListener(router);
		list.add(a);
		list.add(b);
		router.addMessageListener(new GnutellaMessageListener() {
			public void messageReceived(GnutellaMessageEvent evt) {
				told.add(evt.getMessage());
			}
		});
	}

	/**
	 * Mimics the read path: serializes msg, reads the header back from the front, copies the
	 * dataLen payload bytes that follow GnutellaMessageHeader.SIZE, and parses them with the
	 * factory's message factory.
	 */
	private GnutellaMessage parse(GnutellaMessage msg) throws ParseException {
		byte[] b = msg.serialize();
		GnutellaMessageHeader header = new GnutellaMessageHeader();
		header.deserialize(b, 0);
		byte[] data = new byte[header.getDataLen() + 5];
		System.arraycopy(b, GnutellaMessageHeader.SIZE, data, 0, header.getDataLen());
		return factory.getMessageFactory().deserialize(header, data);
	}

	/**
	 * Calls the router just as the list would when from receives msg.
	 */
	private void receive(Recorder from, GnutellaMessage msg) {
		router.messageReceived(new GnutellaMessageEvent(from, msg));
	}

	@Test
	public void factoryParsesEachMessage() throws Exception {
		GnutellaMessageHeader h = new GnutellaMessageHeader(GnutellaMessageHeader.QUERY_HIT);
		// The four address bytes 10,0,0,1 come back as a dotted string. The two hits keep their
		// order, index, size and name.
		MsgQueryResponse hit = new MsgQueryResponse(h, 6346, new byte[] {10, 0, 0, 1}, 56, context.getServentId());
		hit.addHit(3, 4000, "a b.mp3");
		hit.addHit(9, 12, "c.txt");
		MsgQueryResponse h2 = (MsgQueryResponse) parse(hit);
		assertEquals(2, h2.getHitCount());
		assertEquals("c.txt", h2.getFilename(1));
		assertEquals(4000, h2.getFileSize(0));
		assertEquals(9, h2.getFileIndex(1));
		assertEquals("10.0.0.1", h2.getAddress());
		assertArrayEquals(context.getServentId(), h2.getServentId());
		assertArrayEquals(h.getMessageId(), h2.getHeader().getMessageId());

		// The file count 70000 is above 65535, so the round trip shows the count is not cut to 16
		// bits.
		MsgInitResponse pong = (MsgInitResponse) parse(new MsgInitResponse(new GnutellaMessageHeader(1), 6347, new byte[] {1, 2, 3, 4}, 70000, 5));
		assertEquals(6347, pong.getPort());
		assertEquals(70000, pong.getFileCount());
		assertEquals("mode", ((MsgQuery) parse(new MsgQuery(new GnutellaMessageHeader(128), 0, "mode"))).getSearchString());
		assertTrue(parse(new MsgInit(new GnutellaMessageHeader(0))) instanceof MsgInit);

		// A raw 26-byte push payload. Byte 16 set to 7 reads back as file index 7, and byte 24 set
		// to 0x10 reads back as port 16.
		byte[] push = new byte[26];
		push[16] = 7;
		push[24] = 0x10;
		GnutellaMessageHeader ph = new GnutellaMessageHeader(GnutellaMessageHeader.PUSH);
		ph.setDataLen(26);
		MsgPushRequest p = (MsgPushRequest) factory.getMessageFactory().deserialize(ph, push);
		assertEquals(7, p.getFileIndex());
		assertEquals(16, p.getPort());

		// An unrecognised type byte parses to MsgUnknown instead of failing.
		GnutellaMessageHeader uh = new GnutellaMessageHeader(0x31);
		uh.setDataLen(1);
		assertTrue(factory.getMessageFactory().deserialize(uh, new byte[1]) instanceof MsgUnknown);
		try {
			// The same push bytes with a declared length of 20, short of the 26 used above, must
			// raise ParseException.
			ph.setDataLen(20);
			factory.getMessageFactory().deserialize(ph, push);
			fail("short push parsed");
		} catch (ParseException e) {
		}
	}

	@Test
	public void pingIsAnsweredForwardedOnceAndItsPongRoutedBack() throws Exception {
		MsgInit ping = new MsgInit(new GnutellaMessageHeader(GnutellaMessageHeader.PING));
		// Coming from a, the ping gets a pong sent back to a with the context's address and port.
		// It is also forwarded to b with TTL 6 and hops 1, and told to the listener once.
		receive(a, ping);
		MsgInitResponse pong = (MsgInitResponse) a.sent.get(0);
		assertEquals("10.0.0.1", pong.getAddress());
		assertEquals(6346, pong.getPort());
		assertSame(ping, b.sent.get(0));
		assertEquals(6, ping.getHeader().getTtl());
		assertEquals(1, ping.getHeader().getHops());
		assertEquals(1, told.size());

		// The same message id arriving again from b is a duplicate: nothing is sent and the
		// listener is not told again.
		receive(b, ping);
		assertEquals(1, a.sent.size());
		assertEquals(1, b.sent.size());
		assertEquals(1, told.size());

		// A pong carrying the ping's id goes back only to a, the connection the ping came from,
		// with TTL and hops stepped once. It is not told to listeners, since the ping was not this
		// servent's own.
		MsgInitResponse other = new MsgInitResponse(new GnutellaMessageHeader(ping.getHeader().getMessageId(), GnutellaMessageHeader.PONG), 1, new byte[4], 0, 0);
		receive(b, other);
		assertSame(other, a.sent.get(1));
		assertEquals(6, other.getHeader().getTtl());
		assertEquals(1, other.getHeader().getHops());
		assertEquals(1, told.size());
	}

	@Test
	public void lastHopIsNotForwarded() {
		GnutellaMessageHeader h = new GnutellaMessageHeader(GnutellaMessageHeader.QUERY);
		// With six forward calls in all, the header arrives having used six hops, and receiving it
		// from a must not pass it on to b.
		h.forward();
		for (int i = 0; i < 5; i++) {
			h.forward();
		}
		receive(a, new MsgQuery(h, 0, "x"));
		assertEquals(0, b.sent.size());
	}

	@Test
	public void queryHitsComeFromTheShareList() {
		MsgQuery query = new MsgQuery(new GnutellaMessageHeader(GnutellaMessageHeader.QUERY), 0, "mode");
		// The default share list yields no files, so no hit goes back to a.
		receive(a, query);
		assertEquals("DefaultShareList has no hits", 0, a.sent.size());

		// The router was built before this call, so the hit below shows it reads the share list
		// from the factory when a query arrives. This list maps every query to index 4; the size
		// above zero relies on the path naming a non-empty file in the working directory.
		factory.setShareFileController(new DefaultShareList() {
			public Collection getFiles(String q) {
				return Collections.singletonList(Integer.valueOf(4));
			}

			public String getFilePath(int index) {
				return "pom.xml";
			}

			public String getFilename(int index) {
				return "song" + index + ".mp3";
			}
		});
		receive(b, new MsgQuery(new GnutellaMessageHeader(GnutellaMessageHeader.QUERY), 0, "mode"));
		// b.sent[0] is the first query, forwarded from a; the hit for b's own query sits at index
		// 1.
		MsgQueryResponse hit = (MsgQueryResponse) b.sent.get(1);
		assertEquals("song4.mp3", hit.getFilename(0));
		assertEquals(4, hit.getFileIndex(0));
		assertTrue(hit.getFileSize(0) > 0);
		assertArrayEquals(context.getServentId(), hit.getServentId());
	}

	@Test
	public void repliesToOwnMessagesReachTheListenersAndPushesFollowHits() throws Exception {
		MsgQuery query = new MsgQuery(new GnutellaMessageHeader(GnutellaMessageHeader.QUERY), 0, "x");
		// Marking the query as this servent's own makes a hit with its id a reply to us: the hit
		// goes to the listeners and is sent on to neither connection.
		router.addToOwnMsg(query);
		byte[] servent = new byte[16];
		servent[0] = 42;
		MsgQueryResponse hit = new MsgQueryResponse(new GnutellaMessageHeader(query.getHeader().getMessageId(), GnutellaMessageHeader.QUERY_HIT), 1, new byte[4], 0, servent);
		receive(b, hit);
		assertSame(hit, told.get(0));
		assertEquals(0, a.sent.size() + b.sent.size());

		MsgPushRequest push = new MsgPushRequest(new GnutellaMessageHeader(GnutellaMessageHeader.PUSH));
		byte[] data = new byte[26];
		// The push's first byte matches the first byte of the hit's servent id. The push is
		// therefore routed to b, where that hit came from, and is not told to listeners.
		data[0] = 42;
		push.deserialize(data, 0, 26);
		receive(a, push);
		assertSame(push, b.sent.get(0));
		assertEquals(1, told.size());
	}

	@Test
	public void connectionList() throws Exception {
		InetAddress host = InetAddress.getByName("10.1.2.3");
		list.addRestrictedHost(host);
		// Restriction compares addresses only: the same four bytes under another host name still
		// match.
		assertTrue(list.isRestrictedHost(InetAddress.getByAddress("other", host.getAddress())));
		list.removeRestrictedHost(host);
		assertFalse(list.isRestrictedHost(host));

		assertSame(b, list.get(new ConnectionModel("127.0.0.1", 2)));
		MsgInit ping = new MsgInit(new GnutellaMessageHeader(0));
		// Sent to every connection in the list except a.
		list.sendAllExcept(ping, a);
		assertEquals(0, a.sent.size());
		assertEquals(1, b.sent.size());

		// After shutdown the list is empty and refuses new connections until reset.
		list.shutdown();
		assertEquals(0, list.size());
		assertFalse(list.add(new Recorder(3)));
		list.reset();
		assertTrue(list.add(new Recorder(3)));
	}

	@Test
	public void factoryCachesAndSetters() {
		assertSame(factory.getMessageFactory(), factory.getMessageFactory());
		assertSame(factory.getShareFileController(), factory.getShareFileController());
		GnutellaStatistics stats = factory.getGnutellaStatistics(null);
		// One statistics object is returned whatever manager is passed, even null, while routers
		// are made new on every call.
		assertSame(stats, factory.getGnutellaStatistics(new GnutellaConnectionManager(context)));
		assertNotSame(factory.newMessageRouter(context, list), factory.newMessageRouter(context, list));
		GnutellaMessageFactory mine = new DefaultGnutellaMessageFactory();
		factory.setMessageFactory(mine);
		assertSame(mine, factory.getMessageFactory());
		// Setting null drops the custom factory; the next get no longer returns it.
		factory.setMessageFactory(null);
		assertNotSame(mine, factory.getMessageFactory());
	}
}
