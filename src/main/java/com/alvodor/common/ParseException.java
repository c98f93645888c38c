package com.alvodor.common;

/**
 * An exception thrown by an object responsible for parsing data, indicating
 * that the data is not formatted correctly or is corrupted.
 */
public class ParseException extends Exception {

	/**
	 * Constructs a ParseException with <code>null</code> as its error detail
	 * message.
	 */
	public ParseException() {
		// The detail message stays null here, so code that logs getMessage() must allow for a null
		// value.
		super();
	}

	/**
	 * Constructs a ParseException with the specified detail message.
	 *
	 * @param s
	 *            the detail message.
	 */
	public ParseException(String s) {
		super(s);
	}
}
