package com.alvodor.napster;

/**
 * The default factory: each connection gets a MessageRouter of its own.
 */
public class DefaultNapsterFactory implements NapsterFactory {

	public NapsterMessageParserFactory getMessageParserFactory(boolean bigEndian) {
		return new NapsterMessageParserFactory(bigEndian);
	}

	public RawDataReceivable newRawDataReceivable(NapsterConnection connection) {
		return new MessageRouter(getMessageParserFactory(connection.isBigEndian()), connection);
	}
}
