/*
 * Starts the proxy through its main while System.out is captured and hand-writes a Napster login
 * to port 8888. It checks that a type-3 answer comes back and that the proxy printed both the
 * client message and the server's reply.
 */
package com.alvodor.proxy.napster;

import static org.junit.Assert.*;

import com.alvodor.napster.StandIn;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.net.Socket;

import org.junit.Test;

/**
 * NapsterProxy run as its main runs it, relaying a client's login to the
 * stand-in and the answer back.
 */
public class NapsterProxyTest {

	@Test
	public void relaysLoginBothWays() throws Exception {
		StandIn.start();
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			NapsterProxy.main(new String[] {"proxyuser", "secret"});
			Socket s = new Socket("localhost", 8888);
			byte[] login = "viaproxy pw 0 \"test\" 0".getBytes("US-ASCII");
			// The header is the length 22 and then type 2, each as two bytes with the low byte
			// first. The login text viaproxy pw 0 "test" 0 is exactly 22 ASCII characters, the
			// length the printed check below expects.
			s.getOutputStream().write(new byte[] {(byte) login.length, 0, 2, 0});
			s.getOutputStream().write(login);
			DataInputStream in = new DataInputStream(s.getInputStream());
			byte[] header = new byte[4];
			in.readFully(header);
			assertEquals(3, header[2]);
			byte[] email = new byte[header[0]];
			in.readFully(email);
			s.close();
			Thread.sleep(200);
		} finally {
			System.setOut(console);
		}
		String out = printed.toString();
		assertTrue(out, out.indexOf("<<<CLIENT>>>[" + 22 + "]: 2 viaproxy") >= 0);
		assertTrue(out, out.indexOf("<<<SERVER>>>") >= 0);
		assertTrue(out, out.indexOf("<<SERVER>> Binary data: ") >= 0);
	}
}
