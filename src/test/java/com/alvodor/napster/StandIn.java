package com.alvodor.napster;

import stubs.NapsterServer;

/**
 * Starts the stand-in napster servers once for all the tests: the search
 * server on 8876, the host list on 8875, servers on 8889 and 8890.
 */
public class StandIn {

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (!started) {
			System.setProperty("stubs.inprocess", "true");
			NapsterServer.main(new String[] {"8876", "8875", "20", "8889", "8890"});
			started = true;
		}
	}
}
