package com.alvodor.net;

/**
 * The address of one end of a connection: a host and a port.
 */
public class ConnectionModel {

	private String host;
	private int port;

	/**
	 * Constructs a model of the given host and port.
	 * @param host  the host name or address
	 * @param port  the port
	 */
	public ConnectionModel(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Constructs a model of a local port to listen on.
	 * @param port  the local port
	 */
	public ConnectionModel(int port) {
		this("localhost", port);
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ConnectionModel)) {
			return false;
		}
		ConnectionModel m = (ConnectionModel) o;
		return port == m.port && (host == null ? m.host == null : host.equals(m.host));
	}

	public int hashCode() {
		return (host == null ? 0 : host.hashCode()) * 31 + port;
	}

	public String toString() {
		return host + ":" + port;
	}
}
