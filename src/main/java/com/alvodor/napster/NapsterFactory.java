package com.alvodor.napster;

/**
 * Creates the objects that napster connections use.
 */
public interface NapsterFactory {

	/**
	 * @param bigEndian  true to convert the protocol's little-endian numbers, as a big-endian Java VM must
	 * @return a parser of that byte order
	 */
	public NapsterMessageParserFactory getMessageParserFactory(boolean bigEndian);

	/**
	 * @param connection  the connection whose messages it receives
	 * @return the receiver of the connection's raw messages
	 */
	public RawDataReceivable newRawDataReceivable(NapsterConnection connection);
}
