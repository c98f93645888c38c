package com.alvodor.napster;

import com.alvodor.common.ParseException;

/**
 * The default router: parses each message and tells the listeners.
 */
public class MessageRouter extends AbstractMessageRouter {

	private NapsterMessageParserFactory parser;

	/**
	 * Constructs a router for the connection.
	 * @param parser  the parser of the connection's byte order
	 * @param connection  the connection
	 */
	public MessageRouter(NapsterMessageParserFactory parser, NapsterConnection connection) {
		super(connection);
		this.parser = parser;
	}

	public void receive(byte[] data, int length) {
		try {
			fireMessageReceived(connection, parser.parseBytesToMessage(data, length));
		} catch (ParseException e) {
			System.out.println("Error Parsing Data: " + e.getMessage());
		}
	}
}
