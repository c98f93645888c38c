package com.alvodor.common;

/**
 * An exception thrown by an object responsible for sending messages, indicating
 * that the message could not be properly sent.
 */
public class SendMessageFailedException extends Exception {

	/**
	 * Constructs a <code>SendMessageFailedException</code> with
	 * <code>null</code> as its error detail message.
	 */
	public SendMessageFailedException() {
		// This is a checked exception. ConnectionList.sendAll catches it for each connection, so
		// one failed send does not stop the rest.
		super();
	}

	/**
	 * Constructs a <code>SendMessageFailedException</code> with the specified
	 * detail message.
	 *
	 * @param s
	 *            the detail message.
	 */
	public SendMessageFailedException(String s) {
		super(s);
	}
}
