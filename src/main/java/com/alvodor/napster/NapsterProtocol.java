package com.alvodor.napster;

import com.alvodor.net.SocketHandler;
import com.alvodor.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.LinkedList;

/**
 * Serves a napster socket, one that its connection made or one handed over
 * by a SocketAcceptor: a reader passes each whole message to the
 * connection's receiver while a writer writes the queued messages.
 */
public class NapsterProtocol implements SocketHandler {

	private NapsterConnection connection;
	private LinkedList queue = new LinkedList();
	private Socket socket;

	/**
	 * @param connection  the connection whose receiver and byte order it uses
	 */
	public NapsterProtocol(NapsterConnection connection) {
		this.connection = connection;
	}

	/**
	 * Reads the socket's messages until it closes; queued messages are
	 * written meanwhile.
	 */
	public void handle(final Socket socket) {
		synchronized (queue) {
			this.socket = socket;
		}
		new Thread() {
			public void run() {
				write(socket);
			}
		}.start();
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			while (true) {
				byte[] header = new byte[4];
				in.readFully(header);
				byte[] msg = new byte[4 + NapsterMessage.getShort(header, 0, connection.isBigEndian())];
				System.arraycopy(header, 0, msg, 0, 4);
				in.readFully(msg, 4, msg.length - 4);
				connection.getRawDataReceivable().receive(msg, msg.length);
			}
		} catch (IOException e) {
			// the connection ended
		} finally {
			close(socket);
		}
	}

	private void write(Socket socket) {
		try {
			OutputStream out = new BufferedOutputStream(socket.getOutputStream());
			while (true) {
				NapsterMessage msg;
				synchronized (queue) {
					while (queue.isEmpty() && !socket.isClosed()) {
						queue.wait();
					}
					if (socket.isClosed()) {
						return;
					}
					msg = (NapsterMessage) queue.removeFirst();
				}
				out.write(msg.serialize(connection.isBigEndian()));
				out.flush();
			}
		} catch (Exception e) {
			close(socket);
		}
	}

	/**
	 * Queues a message for the socket's writer.
	 * @param msg  the message
	 */
	public void send(NapsterMessage msg) {
		synchronized (queue) {
			queue.addLast(msg);
			queue.notifyAll();
		}
	}

	/**
	 * Closes the socket being served.
	 */
	public void shutdown() {
		close(socket);
	}

	private void close(Socket s) {
		IOUtil.closeSocket(s);
		synchronized (queue) {
			queue.notifyAll();
		}
	}
}
