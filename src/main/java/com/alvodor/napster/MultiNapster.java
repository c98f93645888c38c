package com.alvodor.napster;

import com.alvodor.net.ConnectionFailedException;
import com.alvodor.net.ConnectionListener;
import com.alvodor.net.ConnectionModel;
import com.alvodor.net.ServerBusyException;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.EventListener;
import javax.swing.event.EventListenerList;

/**
 * A napster client on several servers at once, whose services act over all
 * its connections and whose data port they share.
 */
public class MultiNapster {

	private MultiNapsterContext context;
	private ArrayList napsters = new ArrayList();
	private EventListenerList listenerList = new EventListenerList();
	private NapsterSearchService searchService = new NapsterSearchService();
	private NapsterBrowseService browseService = new NapsterBrowseService();
	private NapsterDownloadService downloadService = new NapsterDownloadService();
	private NapsterShareService shareService = new NapsterShareService(downloadService);

	/**
	 * @param context  the settings shared by the connections
	 */
	public MultiNapster(MultiNapsterContext context) {
		this.context = context;
	}

	/** Adds a listener to every connection made from now on. */
	public void addMessageListener(NapsterMessageListener l) {
		listenerList.add(NapsterMessageListener.class, l);
	}

	/** Adds a listener to every connection made from now on. */
	public void addConnectionListener(ConnectionListener l) {
		listenerList.add(ConnectionListener.class, l);
	}

	/**
	 * Connects a user to the server that the search server names.
	 * @param c  the user's context; its data port becomes the shared one
	 * @return the connected client
	 */
	public SingleNapster connect(NapsterContext c) throws UnknownHostException, ServerBusyException, ConnectionFailedException {
		SingleNapster napster = create(c);
		napster.connection.connectSearchServer(Napster.SEARCH_SERVER);
		return join(napster);
	}

	/**
	 * Connects a user to the given server.
	 * @param c  the user's context; its data port becomes the shared one
	 * @return the connected client
	 */
	public SingleNapster connect(NapsterContext c, String host, int port) throws UnknownHostException, ConnectionFailedException {
		SingleNapster napster = create(c);
		napster.connection.connect(new ConnectionModel(host, port));
		return join(napster);
	}

	private SingleNapster create(NapsterContext c) {
		c.setPort(context.getPort());
		SingleNapster napster = new SingleNapster(c);
		EventListener[] listeners = listenerList.getListeners(NapsterMessageListener.class);
		for (int i = 0; i < listeners.length; i++) {
			napster.addMessageListener((NapsterMessageListener) listeners[i]);
		}
		listeners = listenerList.getListeners(ConnectionListener.class);
		for (int i = 0; i < listeners.length; i++) {
			napster.addConnectionListener((ConnectionListener) listeners[i]);
		}
		return napster;
	}

	private SingleNapster join(SingleNapster napster) {
		searchService.addNapster(napster);
		browseService.addNapster(napster);
		downloadService.addNapster(napster);
		shareService.addNapster(napster);
		shareService.listen(context.getPort());
		napsters.add(napster);
		return napster;
	}

	public NapsterSearchService getSearchService() {
		return searchService;
	}

	public NapsterBrowseService getBrowseService() {
		return browseService;
	}

	public NapsterShareService getShareService() {
		return shareService;
	}

	public NapsterDownloadService getDownloadService() {
		return downloadService;
	}

	/**
	 * Disconnects every connection and stops listening on the data port.
	 */
	public void disconnect() {
		for (int i = 0; i < napsters.size(); i++) {
			((Napster) napsters.get(i)).disconnect();
		}
		shareService.close();
	}
}
