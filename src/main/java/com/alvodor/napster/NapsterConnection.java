package com.alvodor.napster;

import com.alvodor.common.SendMessageFailedException;
import com.alvodor.net.ConnectionEvent;
import com.alvodor.net.ConnectionFailedException;
import com.alvodor.net.ConnectionListener;
import com.alvodor.net.ConnectionModel;
import com.alvodor.net.ServerBusyException;
import com.alvodor.util.IOUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import javax.swing.event.EventListenerList;

/**
 * A connection to a napster server, served by its protocol on a thread of
 * its own; its messages go to the receiver its context's factory makes.
 */
public class NapsterConnection implements Runnable {

	private NapsterContext context;
	private NapsterProtocol protocol;
	private RawDataReceivable receivable;
	private ConnectionModel model;
	private Socket socket;
	private EventListenerList listenerList = new EventListenerList();

	/**
	 * Constructs a connection.
	 * @param context  the user's context
	 */
	public NapsterConnection(NapsterContext context) {
		this.context = context;
		this.protocol = new NapsterProtocol(this);
		this.receivable = context.getFactory().newRawDataReceivable(this);
	}

	public NapsterContext getContext() {
		return context;
	}

	public NapsterProtocol getProtocol() {
		return protocol;
	}

	/**
	 * @return true: the Java VM is big-endian, so the protocol's little-endian numbers are converted
	 */
	public boolean isBigEndian() {
		return true;
	}

	/** @return the server connected to, or null */
	public ConnectionModel getConnectionModel() {
		return model;
	}

	public RawDataReceivable getRawDataReceivable() {
		return receivable;
	}

	public void setRawDataReceivable(RawDataReceivable receivable) {
		this.receivable = receivable;
	}

	public void addConnectionListener(ConnectionListener l) {
		listenerList.add(ConnectionListener.class, l);
	}

	/**
	 * Adds a listener to the connection's router.
	 * @param l  the listener
	 */
	public void addMessageListener(RawMessageListener l) {
		((AbstractMessageRouter) receivable).addMessageListener(l);
	}

	/**
	 * Asks the search server for a server and connects to it.
	 * @param searchServer  the search server
	 * @throws ServerBusyException  if every server is full
	 * @throws UnknownHostException  if a host name does not resolve
	 * @throws ConnectionFailedException  if a connection cannot be made
	 */
	public void connectSearchServer(ConnectionModel searchServer) throws ServerBusyException, UnknownHostException, ConnectionFailedException {
		String answer = null;
		Socket s = open(searchServer);
		try {
			answer = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1")).readLine();
		} catch (IOException e) {
		} finally {
			IOUtil.closeSocket(s);
		}
		if ("busy".equals(answer)) {
			fire(searchServer, ConnectionEvent.ERRORED, "busy");
			throw new ServerBusyException("every server of " + searchServer + " is busy");
		}
		int colon = answer == null ? -1 : answer.lastIndexOf(':');
		if (colon < 0) {
			fire(searchServer, ConnectionEvent.ERRORED, answer);
			throw new ConnectionFailedException("no server from " + searchServer + ": " + answer);
		}
		connect(new ConnectionModel(answer.substring(0, colon), Integer.parseInt(answer.substring(colon + 1).trim())));
	}

	/**
	 * Connects to the server and serves it on a thread of its own.
	 * @param server  the server
	 * @throws UnknownHostException  if its name does not resolve
	 * @throws ConnectionFailedException  if the connection cannot be made
	 */
	public void connect(ConnectionModel server) throws UnknownHostException, ConnectionFailedException {
		model = server;
		fire(model, ConnectionEvent.STARTING, null);
		socket = open(model);
		fire(model, ConnectionEvent.ESTABLISHED, null);
		new Thread(this).start();
	}

	/**
	 * Serves the server until the connection ends.
	 */
	public void run() {
		protocol.handle(socket);
		fire(model, ConnectionEvent.CLOSED, null);
	}

	/**
	 * Sends a message to the server.
	 * @param msg  the message
	 * @throws SendMessageFailedException  if not connected
	 */
	public void send(NapsterMessage msg) throws SendMessageFailedException {
		if (socket == null || socket.isClosed()) {
			throw new SendMessageFailedException("not connected");
		}
		protocol.send(msg);
	}

	/**
	 * Closes the connection.
	 */
	public void disconnect() {
		protocol.shutdown();
		IOUtil.closeSocket(socket);
	}

	private Socket open(ConnectionModel m) throws UnknownHostException, ConnectionFailedException {
		try {
			return new Socket(m.getHost(), m.getPort());
		} catch (UnknownHostException e) {
			fire(m, ConnectionEvent.ERRORED, e.toString());
			throw e;
		} catch (IOException e) {
			fire(m, ConnectionEvent.ERRORED, e.toString());
			throw new ConnectionFailedException(e.toString());
		}
	}

	private void fire(ConnectionModel m, int status, String error) {
		ConnectionEvent.fire(listenerList.getListeners(ConnectionListener.class), new ConnectionEvent(this, m, status, error));
	}
}
