package com.alvodor.gnutella;

import com.alvodor.common.ParseException;
import com.alvodor.common.SendMessageFailedException;
import com.alvodor.net.ConnectionEvent;
import com.alvodor.net.ConnectionListener;
import com.alvodor.net.ConnectionModel;
import com.alvodor.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.EventListener;
import javax.swing.event.EventListenerList;

/**
 * A connection to another servent: connects, runs the gnutella 0.4 protocol
 * on its own thread and tells its listeners of the messages it receives.
 */
public class GnutellaConnection implements RawDataReceivable, Runnable {

	private static final String CONNECT = "GNUTELLA CONNECT/0.4\n\n";
	private static final String OK = "GNUTELLA OK\n\n";

	private GnutellaContext context;
	private ConnectionModel model;
	private EventListenerList listenerList = new EventListenerList();
	private AbstractGnutellaProtocolV04 protocol;
	private Socket socket;
	private String error;

	/**
	 * Constructs a connection to the servent at the model.
	 * @param context  this servent's context
	 * @param model  the other servent's address
	 */
	public GnutellaConnection(GnutellaContext context, ConnectionModel model) {
		this.context = context;
		this.model = model;
	}

	public ConnectionModel getConnectionModel() {
		return model;
	}

	public void addConnectionListener(ConnectionListener l) {
		listenerList.add(ConnectionListener.class, l);
	}

	public void removeConnectionListener(ConnectionListener l) {
		listenerList.remove(ConnectionListener.class, l);
	}

	public void addMessageListener(GnutellaMessageListener l) {
		listenerList.add(GnutellaMessageListener.class, l);
	}

	public void removeMessageListener(GnutellaMessageListener l) {
		listenerList.remove(GnutellaMessageListener.class, l);
	}

	/**
	 * Starts connecting on a thread of its own; messages sent from now on are
	 * written once the handshake is done.
	 */
	public void connect() {
		protocol = new ClientProtocol();
		new Thread(this).start();
	}

	/**
	 * Connects and serves the connection until it ends.
	 */
	public void run() {
		fireConnection(ConnectionEvent.STARTING);
		try {
			socket = new Socket(model.getHost(), model.getPort());
			protocol.handle(socket);
		} catch (IOException e) {
			error = e.toString();
		}
		protocol = null;
		fireConnection(error == null ? ConnectionEvent.CLOSED : ConnectionEvent.ERRORED);
	}

	/**
	 * Queues a message to be sent.
	 * @param msg  the message
	 * @throws SendMessageFailedException  if the connection is not open
	 */
	public void send(GnutellaMessage msg) throws SendMessageFailedException {
		AbstractGnutellaProtocolV04 p = protocol;
		if (p == null) {
			throw new SendMessageFailedException("not connected to " + model);
		}
		p.send(msg);
	}

	/**
	 * Closes the connection.
	 */
	public void disconnect() {
		AbstractGnutellaProtocolV04 p = protocol;
		if (p != null) {
			p.shutdown();
		}
		IOUtil.closeSocket(socket);
	}

	/**
	 * Turns received data into a message and tells the message listeners.
	 */
	public void receive(GnutellaConnection connection, GnutellaMessageHeader header, byte[] data) throws ParseException {
		GnutellaMessageEvent evt = new GnutellaMessageEvent(this, context.getFactory().getMessageFactory().deserialize(header, data));
		EventListener[] listeners = listenerList.getListeners(GnutellaMessageListener.class);
		for (int i = listeners.length - 1; i >= 0; i--) {
			((GnutellaMessageListener) listeners[i]).messageReceived(evt);
		}
	}

	private void fireConnection(int status) {
		ConnectionEvent.fire(listenerList.getListeners(ConnectionListener.class), new ConnectionEvent(this, model, status, error));
	}

	/**
	 * The connecting side of the gnutella 0.4 protocol.
	 */
	private class ClientProtocol extends AbstractGnutellaProtocolV04 {

		ClientProtocol() {
			super(GnutellaConnection.this, GnutellaConnection.this, new MessageRequestQueue());
		}

		protected void handshake(BufferedInputStream in, BufferedOutputStream out) throws IOException {
			try {
				out.write(CONNECT.getBytes("US-ASCII"));
				out.flush();
				byte[] answer = new byte[OK.length()];
				new DataInputStream(in).readFully(answer);
				if (!OK.equals(new String(answer, "US-ASCII"))) {
					throw new IOException("handshake refused by " + model);
				}
			} catch (IOException e) {
				error = e.toString();
				throw e;
			}
			fireConnection(ConnectionEvent.ESTABLISHED);
		}
	}
}
