package com.alvodor.napster;

/**
 * The settings of one napster user's connection.
 */
public class NapsterContext {

	private String nick;
	private String password;
	private int port;
	private int linkType;
	private String clientInfo;
	private NapsterFactory factory;
	private boolean loggedIn;

	/**
	 * Constructs a context with data port 6699, link type 0 (unknown), client
	 * info "alvodor" and a DefaultNapsterFactory.
	 * @param nick  the user's nick
	 * @param password  the user's password
	 * @param loggedIn  whether the connection counts as logged in already
	 */
	public NapsterContext(String nick, String password, boolean loggedIn) {
		this(nick, password, 6699, 0, "alvodor", new DefaultNapsterFactory(), loggedIn);
	}

	/**
	 * Constructs a context.
	 * @param nick  the user's nick
	 * @param password  the user's password
	 * @param port  the data port announced to the server
	 * @param linkType  the link type announced to the server
	 * @param clientInfo  the client version announced to the server
	 * @param factory  the factory of the connection's objects
	 * @param loggedIn  whether the connection counts as logged in already
	 */
	public NapsterContext(String nick, String password, int port, int linkType, String clientInfo, NapsterFactory factory, boolean loggedIn) {
		this.nick = nick;
		this.password = password;
		this.port = port;
		this.linkType = linkType;
		this.clientInfo = clientInfo;
		this.factory = factory;
		this.loggedIn = loggedIn;
	}

	public String getNick() {
		return nick;
	}

	public String getPassword() {
		return password;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getLinkType() {
		return linkType;
	}

	public String getClientInfo() {
		return clientInfo;
	}

	public void setClientInfo(String clientInfo) {
		this.clientInfo = clientInfo;
	}

	public NapsterFactory getFactory() {
		return factory;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}
}
