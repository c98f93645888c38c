/*
 * Exercises the client classes end to end against servers started once by StandIn.start. It covers
 * login and signup, nick checks, search and browse across users, hotlist notices, searching
 * several servers at once through MultiNapster, and the server list from Napigator. Each test logs
 * in users with nicks of their own, so tests sharing the servers do not see each other's files.
 * Results arrive on listener threads, so a Recorder turns each event into a text line and tests
 * block in await until the expected line appears.
 */
package com.alvodor.napster;

import static org.junit.Assert.*;

import com.alvodor.net.AbstractFileHandler;
import com.alvodor.net.FileEvent;
import com.alvodor.net.TransferVetoException;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The client API against the stand-in, as the harnesses use it.
 */
public class NapsterClientTest {

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
	}

	/** Records the events of the services as lines; may veto a transfer. */
	static class Recorder implements NapsterSearchListener, NapsterBrowseListener, NapsterHotlistListener, NapsterFileListener {
		/**
		 * Written by listener threads and read by await, both under the Recorder's monitor.
		 */
		ArrayList events = new ArrayList();
		String saveAs;
		boolean veto;

		synchronized void add(String event) {
			events.add(event);
			notifyAll();
		}

		/**
		 * Waits until a line equal to event has been recorded, rechecking at least every 100 ms
		 * for up to five seconds. If the line never comes, it fails with all the lines seen.
		 */
		synchronized void await(String event) throws InterruptedException {
			long end = System.currentTimeMillis() + 5000;
			while (!events.contains(event) && System.currentTimeMillis() < end) {
				wait(100);
			}
			assertTrue(events + " lacks " + event, events.contains(event));
		}

		public void searchResultReceived(NapsterSearchEvent e) {
			add("result " + e.getMessage().getNick() + " " + e.getMessage().getFilename() + " " + e.getNapster().getConnectionModel().getPort());
		}

		public void searchFinished(NapsterSearchEvent e) {
			add("finished " + e.getNapster().getConnectionModel().getPort());
		}

		public void browseResultReceived(NapsterBrowseEvent e) {
			NapsterBrowseResultMessage m = e.getMessage();
			add("browse " + m.getNick() + " " + m.getFilename() + " " + m.getBitrate() + " " + m.getMusicLength());
		}

		public void browseFinished(NapsterBrowseEvent e) {
			add("browsed");
		}

		public void userAdded(NapsterHotlistEvent e) {
			add("added " + e.getNick());
		}

		public void userNotAdded(NapsterHotlistEvent e) {
			add("not added " + e.getNick());
		}

		public void userLoggedOn(NapsterHotlistEvent e) {
			add("on " + e.getNick());
		}

		public void userLoggedOff(NapsterHotlistEvent e) {
			add("off " + e.getNick());
		}

		public void fileTransferQueued(AbstractFileHandler h, FileEvent e) {
			add("queued " + e.getFilename());
		}

		public void fileInfoChanged(AbstractFileHandler h, FileEvent e) {
			add("size " + e.getFilesize());
		}

		/**
		 * Throwing here refuses the transfer. Otherwise the listener chooses where the file is
		 * saved by setting it on the model before bytes flow.
		 */
		public void fileTransferStarting(AbstractFileHandler h, FileEvent e) throws TransferVetoException {
			if (veto) {
				throw new TransferVetoException("no thanks");
			}
			e.getFileModel().setSaveLocation(saveAs);
		}

		/**
		 * Called as bytes arrive, with the running total. Only the call where the total equals the
		 * file's size is recorded, so a 1000-byte file gives the single line "got 1000".
		 */
		public void filesizeChanged(AbstractFileHandler h, FileEvent e, long filesize) {
			if (filesize == e.getFilesize()) {
				add("got " + filesize);
			}
		}

		public void fileTransferFinished(AbstractFileHandler h, FileEvent e) {
			add("finished " + e.getStatus());
		}
	}

	static SingleNapster login(String nick, int port) throws Exception {
		return login(nick, port, 0);
	}

	/** Connects and logs in with the given data port (0: none). */
	static SingleNapster login(String nick, int port, int dataPort) throws Exception {
		// Each call builds a fresh context and factory; login must return SUCCESS or the test
		// fails here.
		SingleNapster napster = new SingleNapster(new NapsterContext(nick, "pw", dataPort, 0, "test", new DefaultNapsterFactory(), true));
		napster.connect("127.0.0.1", port);
		assertEquals(NapsterUserService.SUCCESS, napster.getUserService().login());
		return napster;
	}

	static void share(Napster napster, String name) throws Exception {
		// The data is the quoted file name followed by fields the browse test reads back: 128 as
		// bitrate and 200 as length. share then waits on a round trip, so the server has stored
		// the file before anyone searches.
		napster.send(new NapsterMessage(100, "\"" + name + "\" 0123abcd 1000 128 44100 200"));
		synced(napster);
	}

	/** A round trip: once the server answers, it has handled what the napster sent before. */
	static void synced(Napster napster) throws Exception {
		// The result is ignored; only the blocking call matters.
		napster.getUserService().checkNick("x");
	}

	@Test
	public void loginThroughTheSearchServerAndWrongPassword() throws Exception {
		Napster napster = new Napster(new NapsterContext("loginuser", "right", true));
		// connect with no host goes through the search server. The second client then uses the
		// port the first one ended up on.
		napster.connect();
		assertEquals(NapsterUserService.SUCCESS, napster.getUserService().login());
		napster.disconnect();

		SingleNapster other = new SingleNapster(new NapsterContext("loginuser", "wrong", true));
		other.connect("127.0.0.1", napster.getConnectionModel().getPort());
		int status = other.getUserService().login();
		// statusString makes the failure message readable if the status is not REFUSED.
		assertEquals(NapsterUserService.statusString(status), NapsterUserService.REFUSED, status);
		other.disconnect();
	}

	@Test
	public void nickCheckAndNewUser() throws Exception {
		SingleNapster napster = login("checker", 8889);
		NapsterUserService users = napster.getUserService();
		assertEquals(NapsterUserService.NICK_REGISTERED, users.checkNick("checker"));
		// A nick with a space in it is invalid.
		assertEquals(NapsterUserService.NICK_INVALID, users.checkNick("blah blah"));
		assertEquals(NapsterUserService.NICK_FREE, users.checkNick("freshuser"));

		SingleNapster fresh = new SingleNapster(new NapsterContext("x", "y", false));
		fresh.connect("127.0.0.1", 8889);
		assertEquals(NapsterUserService.SUCCESS, fresh.getUserService().newUserLogin("freshuser", "pw", "fresh@mail.example"));
		// fresh has just taken the nick, so the same signup through another connection is refused.
		assertEquals(NapsterUserService.REFUSED, users.newUserLogin("freshuser", "pw", "again@mail.example"));
		napster.disconnect();
		fresh.disconnect();
	}

	@Test
	public void searchAndBrowseAnotherUsersShares() throws Exception {
		SingleNapster sharer = login("sharer", 8889);
		share(sharer, "Depeche Mode - Enjoy.mp3");
		SingleNapster searcher = login("searcher", 8889);
		Recorder r = new Recorder();
		searcher.getSearchService().addSearchListener(r);
		// The query's words differ in case from the shared name, so matching ignores case. The
		// port in the result line shows which server answered.
		searcher.getSearchService().search("depeche ENJOY", 5);
		r.await("result sharer Depeche Mode - Enjoy.mp3 8889");
		r.await("finished 8889");

		searcher.getBrowseService().addBrowseListener(r);
		searcher.getBrowseService().browseFiles("sharer");
		r.await("browse sharer Depeche Mode - Enjoy.mp3 128 200");
		r.await("browsed");
		sharer.disconnect();
		searcher.disconnect();
	}

	@Test
	public void hotlistEvents() throws Exception {
		SingleNapster watcher = login("watcher", 8890);
		Recorder r = new Recorder();
		watcher.getHotlistService().addHotlistListener(r);
		SingleNapster friend = login("friend", 8890);
		// friend is already logged in, so adding it yields both an added line and an on line.
		watcher.getHotlistService().addToHotlist("friend");
		r.await("added friend");
		r.await("on friend");
		// stranger never logged in on this server, so the initial hotlist entry is reported as not
		// added.
		watcher.getHotlistService().addInitialHotlist("stranger");
		r.await("not added stranger");
		friend.disconnect();
		// Disconnecting friend must reach the watcher as off.
		r.await("off friend");
		watcher.disconnect();
	}

	@Test
	public void multiNapsterSearchesEveryServer() throws Exception {
		SingleNapster one = login("multishare1", 8889);
		share(one, "multi song one.mp3");
		SingleNapster two = login("multishare2", 8890);
		share(two, "multi song two.mp3");

		// The two shares sit on servers 8889 and 8890. One search through MultiNapster must return
		// hits from both, told apart by the port in each result line.
		MultiNapster multi = new MultiNapster(new MultiNapsterContext(7001));
		assertEquals(NapsterUserService.SUCCESS, multi.connect(new NapsterContext("multi", "pw", true), "127.0.0.1", 8889).getUserService().login());
		// The two contexts differ only in the last flag, and both logins must succeed.
		assertEquals(NapsterUserService.SUCCESS, multi.connect(new NapsterContext("multi", "pw", false), "127.0.0.1", 8890).getUserService().login());
		Recorder r = new Recorder();
		multi.getSearchService().addSearchListener(r);
		multi.getSearchService().search("MULTI song", 5);
		r.await("result multishare1 multi song one.mp3 8889");
		r.await("result multishare2 multi song two.mp3 8890");
		multi.disconnect();
		one.disconnect();
		two.disconnect();
	}

	@Test
	public void napigatorListsTheServers() throws Exception {
		// The server list is read from the URL in napigator.url. Two entries are expected, the
		// second for the server on 8890.
		System.setProperty("napigator.url", "http://127.0.0.1:8875/");
		NapigatorHost[] hosts = Napigator.getHosts();
		assertEquals(2, hosts.length);
		assertTrue(hosts[1].toString(), hosts[1].toString().startsWith("server-8890 (Stand-in) 127.0.0.1:8890, "));
		// With the URL pointed at port 1 the lookup fails, and getHosts returns null instead of
		// throwing.
		System.setProperty("napigator.url", "http://127.0.0.1:1/");
		assertNull(Napigator.getHosts());
	}
}
