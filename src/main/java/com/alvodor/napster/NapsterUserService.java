package com.alvodor.napster;

import com.alvodor.common.SendMessageFailedException;

/**
 * Logs a napster in, checks nicks and registers new users; each request waits
 * for the server's answer and returns it as a status.
 */
public class NapsterUserService extends NapsterService {

	/** The server did not answer in time. */
	public static final int NO_ANSWER = 0;
	/** The server refused, with an error message. */
	public static final int REFUSED = 1;
	public static final int NICK_REGISTERED = 2;
	public static final int NICK_INVALID = 3;
	public static final int NICK_FREE = 4;
	public static final int SUCCESS = 5;

	private static final String[] NAMES = {"no answer", "refused", "nick registered", "nick invalid", "nick free", "success"};
	private static final long TIMEOUT = 10000;

	private NapsterMessage answer;

	/**
	 * Logs in with the context's nick and password.
	 * @return SUCCESS, REFUSED or NO_ANSWER
	 * @throws SendMessageFailedException  if not connected
	 */
	public int login() throws SendMessageFailedException {
		NapsterContext c = getContext();
		return request(2, userInfo(c.getNick(), c.getPassword()));
	}

	/**
	 * Asks whether a nick is free.
	 * @return NICK_FREE, NICK_REGISTERED, NICK_INVALID or NO_ANSWER
	 * @throws SendMessageFailedException  if not connected
	 */
	public int checkNick(String nick) throws SendMessageFailedException {
		return request(7, nick);
	}

	/**
	 * Registers a new user and logs in as that user.
	 * @return SUCCESS, REFUSED or NO_ANSWER
	 * @throws SendMessageFailedException  if not connected
	 */
	public int newUserLogin(String nick, String password, String email) throws SendMessageFailedException {
		return request(6, userInfo(nick, password) + " " + email);
	}

	/**
	 * @return the name of a status
	 */
	public static String statusString(int status) {
		return status >= 0 && status < NAMES.length ? NAMES[status] : "unknown status " + status;
	}

	private NapsterContext getContext() {
		return ((Napster) napsters.get(0)).getContext();
	}

	private String userInfo(String nick, String password) {
		NapsterContext c = getContext();
		return nick + " " + password + " " + c.getPort() + " \"" + c.getClientInfo() + "\" " + c.getLinkType();
	}

	private synchronized int request(int type, String data) throws SendMessageFailedException {
		answer = null;
		sendAll(type, data);
		long end = System.currentTimeMillis() + TIMEOUT;
		try {
			for (long left = TIMEOUT; answer == null && left > 0; left = end - System.currentTimeMillis()) {
				wait(left);
			}
		} catch (InterruptedException e) {
		}
		if (answer == null) {
			return NO_ANSWER;
		}
		switch (answer.getType()) {
			case 3:
				return SUCCESS;
			case 8:
				return NICK_FREE;
			case 9:
				return NICK_REGISTERED;
			case 10:
				return NICK_INVALID;
			default:
				return REFUSED;
		}
	}

	protected synchronized void messageReceived(Napster napster, NapsterMessage msg) {
		int type = msg.getType();
		if (type == 0 || type == 3 || (type >= 8 && type <= 10)) {
			answer = msg;
			notifyAll();
		}
	}
}
