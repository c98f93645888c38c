package com.alvodor.gnutella;

import java.net.InetAddress;
import java.util.Random;

/**
 * What the routing needs to know of this servent: its factory, id, address
 * and port.
 */
public class GnutellaContext {

	private GnutellaFactory factory;
	private byte[] serventId = new byte[16];
	private byte[] address;
	private int port;

	/**
	 * Constructs a context with a fresh random servent id.
	 * @param factory  the factory of the gnutella objects
	 * @param address  this servent's address, as announced in pongs and query hits
	 * @param port  this servent's port, as announced
	 */
	public GnutellaContext(GnutellaFactory factory, InetAddress address, int port) {
		new Random().nextBytes(serventId);
		this.factory = factory;
		this.address = address.getAddress();
		this.port = port;
	}

	public GnutellaFactory getFactory() {
		return factory;
	}

	public byte[] getServentId() {
		return serventId;
	}

	/** @return the four octets of this servent's address */
	public byte[] getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}
}
