package com.alvodor.napster;

import com.alvodor.common.SendMessageFailedException;
import com.alvodor.net.ConnectionFailedException;
import com.alvodor.net.ConnectionListener;
import com.alvodor.net.ConnectionModel;
import com.alvodor.net.ServerBusyException;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.EventListener;
import javax.swing.event.EventListenerList;

/**
 * A napster client on one server, with its services.
 */
public class Napster implements RawMessageListener {

	/** The search server that connect() asks for a server. */
	public static final ConnectionModel SEARCH_SERVER = new ConnectionModel("server.napster.com", 8876);

	private NapsterContext context;
	NapsterConnection connection;
	private EventListenerList listenerList = new EventListenerList();
	private ArrayList services = new ArrayList();
	private NapsterUserService userService = new NapsterUserService();
	private NapsterSearchService searchService = new NapsterSearchService();
	private NapsterBrowseService browseService = new NapsterBrowseService();
	private NapsterHotlistService hotlistService = new NapsterHotlistService();
	private NapsterDownloadService downloadService = new NapsterDownloadService();
	private NapsterShareService shareService = new NapsterShareService(downloadService);

	/**
	 * Constructs a client.
	 * @param context  the user's context
	 */
	public Napster(NapsterContext context) {
		this.context = context;
		connection = new NapsterConnection(context);
		connection.addMessageListener(this);
		userService.addNapster(this);
		searchService.addNapster(this);
		browseService.addNapster(this);
		hotlistService.addNapster(this);
		downloadService.addNapster(this);
		shareService.addNapster(this);
	}

	public void addMessageListener(NapsterMessageListener l) {
		listenerList.add(NapsterMessageListener.class, l);
	}

	public void addConnectionListener(ConnectionListener l) {
		connection.addConnectionListener(l);
	}

	/**
	 * Connects to the server that the search server names, and listens on the
	 * context's data port.
	 * @throws UnknownHostException  if a host name does not resolve
	 * @throws ServerBusyException  if every server is full
	 * @throws ConnectionFailedException  if a connection cannot be made
	 */
	public void connect() throws UnknownHostException, ServerBusyException, ConnectionFailedException {
		connection.connectSearchServer(SEARCH_SERVER);
		shareService.listen(context.getPort());
	}

	/**
	 * Connects to the given server, and listens on the context's data port.
	 * @throws UnknownHostException  if the host name does not resolve
	 * @throws ServerBusyException  declared as for connect()
	 * @throws ConnectionFailedException  if the connection cannot be made
	 */
	public void connect(String host, int port) throws UnknownHostException, ServerBusyException, ConnectionFailedException {
		connection.connect(new ConnectionModel(host, port));
		shareService.listen(context.getPort());
	}

	public void disconnect() {
		connection.disconnect();
		shareService.close();
	}

	public NapsterContext getContext() {
		return context;
	}

	/** @return the server connected to */
	public ConnectionModel getConnectionModel() {
		return connection.getConnectionModel();
	}

	public NapsterUserService getUserService() {
		return userService;
	}

	public NapsterSearchService getSearchService() {
		return searchService;
	}

	public NapsterBrowseService getBrowseService() {
		return browseService;
	}

	public NapsterHotlistService getHotlistService() {
		return hotlistService;
	}

	public NapsterShareService getShareService() {
		return shareService;
	}

	public NapsterDownloadService getDownloadService() {
		return downloadService;
	}

	void send(NapsterMessage msg) throws SendMessageFailedException {
		connection.send(msg);
	}

	void addService(NapsterService service) {
		services.add(service);
	}

	/**
	 * Tells the message listeners, then the services, of a received message.
	 */
	public void messageReceived(RawMessageEvent evt) {
		NapsterMessageEvent e = new NapsterMessageEvent(this, evt.getMessage());
		EventListener[] listeners = listenerList.getListeners(NapsterMessageListener.class);
		for (int i = listeners.length - 1; i >= 0; i--) {
			((NapsterMessageListener) listeners[i]).messageReceived(e);
		}
		for (int i = 0; i < services.size(); i++) {
			((NapsterService) services.get(i)).messageReceived(this, evt.getMessage());
		}
	}
}
