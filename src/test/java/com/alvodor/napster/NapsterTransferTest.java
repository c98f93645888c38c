package com.alvodor.napster;

import static org.junit.Assert.*;

import com.alvodor.napster.NapsterClientTest.Recorder;
import com.alvodor.net.FileEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sharing and transfers between clients of the stand-in.
 */
public class NapsterTransferTest {

	/**
	 * Temporary folder for both the shared sources and the downloaded copies, set once by start
	 * before any test runs.
	 */
	private static File dir;

	@BeforeClass
	public static void start() throws Exception {
		StandIn.start();
		dir = Files.createTempDirectory("transfers").toFile();
	}

	/**
	 * Fills the file with size bytes cycling through a to z, so 30 bytes give a..z then a..d. The
	 * returned path is also the name the file is shared and requested under.
	 */
	private static String shared(String name, int size) throws Exception {
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		for (int i = 0; i < size; i++) {
			out.write('a' + i % 26);
		}
		out.close();
		return f.getPath();
	}

	/** Logs in a user who shares one file of the given size. */
	private static SingleNapster sharing(String nick, int dataPort, String file, int size) throws Exception {
		SingleNapster napster = NapsterClientTest.login(nick, 8889, dataPort);
		napster.getShareService().shareFile(file, "md5-" + nick, size, "128", "44100", 60);
		NapsterClientTest.synced(napster);
		return napster;
	}

	private static Recorder download(Napster downloader, String peer, String file, boolean firewall) throws Exception {
		Recorder r = new Recorder();
		// Named after the peer, so each test's copy lands in its own file.
		r.saveAs = new File(dir, "saved-" + peer).getPath();
		NapsterFileModel model = new NapsterFileModel(downloader, downloader.getContext().getNick(), peer, file, null);
		if (firewall) {
			downloader.getDownloadService().getFileThroughFirewall(model, null, r, null);
		} else {
			downloader.getDownloadService().getFile(model, null, r, null);
		}
		return r;
	}

	/**
	 * Blocks until the recorder logs the finished event, then compares the whole source and saved
	 * files byte for byte.
	 */
	private static void assertSaved(Recorder r, String file) throws Exception {
		r.await("finished " + FileEvent.FINISHED);
		assertArrayEquals(Files.readAllBytes(new File(file).toPath()), Files.readAllBytes(new File(r.saveAs).toPath()));
	}

	@Test
	public void directDownloadWithItsEvents() throws Exception {
		String file = shared("direct song.mp3", 20000);
		SingleNapster uploader = sharing("uploader1", 7101, file, 20000);
		Recorder uploads = new Recorder();
		// This listener on the uploader's side must also reach finished 4 below, so the transfer
		// is checked from both ends.
		uploader.getShareService().addFileListener(uploads);
		SingleNapster downloader = NapsterClientTest.login("downloader1", 8889, 0);
		Recorder r = download(downloader, "uploader1", file, false);
		assertSaved(r, file);
		// The expected list spells the FINISHED code as 4 and gives the 20000 bytes written above
		// as both the announced and the received size.
		assertEquals("[queued " + file + ", size 20000, got 20000, finished 4]", r.events.toString());
		uploads.await("finished 4");
		uploader.disconnect();
		downloader.disconnect();
	}

	@Test
	public void firewalledDownloadIsPushedToTheDataPort() throws Exception {
		String file = shared("pushed song.mp3", 5000);
		// Only the downloader gets a data port here (7102), so the file has to be pushed by the
		// uploader to it, as the test's name says.
		SingleNapster uploader = sharing("uploader2", 0, file, 5000);
		SingleNapster downloader = NapsterClientTest.login("downloader2", 8889, 7102);
		assertSaved(download(downloader, "uploader2", file, true), file);
		uploader.disconnect();
		downloader.disconnect();
	}

	@Test
	public void validatorRefusesAnUpload() throws Exception {
		SingleNapster uploader = NapsterClientTest.login("uploader3", 8889, 7103);
		String file = shared("refused song.mp3", 100);
		final ArrayList asked = new ArrayList();
		// Installed before the file is shared. It answers false for every file and records each
		// md5 and name it is asked about.
		uploader.getShareService().setShareFileValidator(new ShareFileValidator() {
			public boolean isFileShared(String md5, String filename) {
				asked.add(md5 + " " + filename);
				return false;
			}
		});
		uploader.getShareService().shareFile(file, "md5-uploader3", 100, "128", "44100", 60);
		NapsterClientTest.synced(uploader);
		SingleNapster downloader = NapsterClientTest.login("downloader3", 8889, 0);
		Recorder r = download(downloader, "uploader3", file, false);
		// A refused upload leaves no finish to await, so the test sleeps a fixed second. It then
		// checks that the validator was asked exactly once, that the downloader saw a single event
		// and that nothing was saved.
		Thread.sleep(1000);
		assertEquals("[md5-uploader3 " + file + "]", asked.toString());
		assertEquals(1, r.events.size());
		assertFalse(new File(r.saveAs).exists());
		uploader.disconnect();
		downloader.disconnect();
	}

	@Test
	public void vetoStopsTheTransfer() throws Exception {
		String file = shared("vetoed song.mp3", 100);
		SingleNapster uploader = sharing("uploader4", 7104, file, 100);
		SingleNapster downloader = NapsterClientTest.login("downloader4", 8889, 0);
		Recorder r = new Recorder();
		// With veto set on the recorder, the test only waits for the download to end with VETOED
		// and checks nothing about the saved file.
		r.veto = true;
		downloader.getDownloadService().getFile(new NapsterFileModel(downloader, "downloader4", "uploader4", file, null), null, r, null);
		r.await("finished " + FileEvent.VETOED);
		uploader.disconnect();
		downloader.disconnect();
	}

	@Test
	public void fileNobodySharesErrors() throws Exception {
		SingleNapster downloader = NapsterClientTest.login("downloader5", 8889, 0);
		download(downloader, "nobody", "missing.mp3", false).await("finished " + FileEvent.ERRORED);
		downloader.disconnect();
	}

	@Test
	public void multiNapsterSharesOverItsDataPort() throws Exception {
		// One MultiNapster holds connections to both index servers under the same nick, with port
		// 7106 given to its context.
		MultiNapster multi = new MultiNapster(new MultiNapsterContext(7106));
		multi.connect(new NapsterContext("multiup", "pw", true), "127.0.0.1", 8889).getUserService().login();
		SingleNapster second = multi.connect(new NapsterContext("multiup", "pw", false), "127.0.0.1", 8890);
		second.getUserService().login();
		String file = shared("multi shared.mp3", 3000);
		multi.getShareService().shareFile(file, "md5-6", 3000, "128", "44100", 60);
		NapsterClientTest.synced(second);
		SingleNapster downloader = NapsterClientTest.login("downloader6", 8890, 0);
		assertSaved(download(downloader, "multiup", file, false), file);
		multi.disconnect();
		downloader.disconnect();
	}
}
