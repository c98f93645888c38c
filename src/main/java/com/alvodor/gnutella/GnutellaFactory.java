package com.alvodor.gnutella;

/**
 * Creates and keeps the objects that the gnutella system uses.
 */
public interface GnutellaFactory {

	public GnutellaStatistics getGnutellaStatistics(GnutellaConnectionManager conman);

	public GnutellaMessageFactory getMessageFactory();

	public ShareFileController getShareFileController();

	public AbstractMessageRouter newMessageRouter(GnutellaContext context, ConnectionList conlist);
}
