package com.alvodor.gnutella;

/**
 * Default implementation of factory responsible for creating various objects
 * used within the gnutella system. This class creates and retrieves the
 * following gnutella-related objects:
 *
 * <ul>
 * <li>{@link GnutellaStatistics} -- via <code>getGnutellaStatistics()</code></li>
 * <li>{@link GnutellaMessageFactory} -- via <code>getMessageFactory()</code></li>
 * <li>{@link ShareFileController} -- via <code>getShareFileController()</code></li>
 * <li>{@link AbstractMessageRouter} -- for creating new message routers via
 *     <code>newMessageRouter()</code></li>
 * </ul>
 *
 */
public class DefaultGnutellaFactory implements GnutellaFactory {

	private GnutellaMessageFactory messageFactory;
	private ShareFileController shareList;
	private GnutellaStatistics stats;

	/**
	 * The instance is created on the first call and cached. Later calls return it and ignore
	 * conman.
	 */
	public GnutellaStatistics getGnutellaStatistics(GnutellaConnectionManager conman) {
		if (stats == null) {
			stats = new GnutellaStatistics(conman);
		}
		return stats;
	}

	public GnutellaMessageFactory getMessageFactory() {
		if (messageFactory == null) {
			messageFactory = new DefaultGnutellaMessageFactory();
		}
		return messageFactory;
	}

	public ShareFileController getShareFileController() {
		if (shareList == null) {
			shareList = new DefaultShareList();
		}
		return shareList;
	}

	public AbstractMessageRouter newMessageRouter(GnutellaContext context,
			ConnectionList conlist) {
		// Every call builds a new ClientMessageRouter, each with its own controller.
		return new ClientMessageRouter(context, conlist);
	}

	/**
	 * Sets the <code>GnutellaMessageFactory</code> object to use to a custom
	 * implementation.
	 *
	 * @param factory  the object factory to set
	 */
	public void setMessageFactory(GnutellaMessageFactory factory) {
		// Setting null makes the next getMessageFactory() call create the default factory again.
		this.messageFactory = factory;
	}


	/**
	 * Sets the <code>ShareFileController</code> to be used to a custom
	 * implementation.
	 *
	 * @param share  the ShareList to set
	 */
	public void setShareFileController(ShareFileController share) {
		this.shareList = share;
	}
}
