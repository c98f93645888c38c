package com.alvodor.gnutella;

import com.alvodor.common.ParseException;
import com.alvodor.net.SocketHandler;
import com.alvodor.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * One instance serves one connection. handle() writes queued messages on the calling thread while
 * IncomingReaderThread reads, and the two share the shutdown flag.
 */
public abstract class AbstractGnutellaProtocolV04 implements SocketHandler {

	protected static final int SOCKETBUF = 8192; // 8Kb

	private volatile boolean shutdown;
	private RawDataReceivable receiver;

	private GnutellaConnection connection;
	private IncomingReaderThread reader;

	protected MessageRequestQueue queue = new MessageRequestQueue();

	/**
	 * Constructs a protocol for Gnutella 0.4 with the specified data receiver
	 * <code>receiver</code>.
	 *
	 * @param conn  the {@link GnutellaConnection} to be managed by this protocol handler
	 * @param receiver
	 *            the object responsible for receiving raw data.
	 * @param queue
	 *            the queue used to store outgoing messages
	 */
	public AbstractGnutellaProtocolV04(GnutellaConnection conn, RawDataReceivable receiver, MessageRequestQueue queue) {
		this.receiver = receiver;
		this.connection = conn;
		this.queue = queue;
		shutdown = false;
	}

	/**
	 * Handles the incoming/outgoing messages on the specified client socket
	 * <code>socket</code> until an error occurs on the socket connection.
	 *
	 * @param socket
	 *            the client socket for communication.
	 */
	public void handle(Socket socket) {
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		// The flag is cleared so a handler can run again on a new socket after an earlier
		// shutdown.
		shutdown = false;
		try {
			// intialize the input/output stream
			in = new BufferedInputStream(socket.getInputStream(), SOCKETBUF);
			out = new BufferedOutputStream(socket.getOutputStream(), SOCKETBUF);
			// handshake
			handshake(in, out);
			// Start reading thread and run until a socket error occurs
			reader = new IncomingReaderThread(this, in);
			reader.start();
			// The loop leaves only when shutdown is set. I/O or parse failures jump straight to
			// the cleanup in finally.
			while (!shutdown) {
				GnutellaMessage msg = queue.waitForMessage();
				if (msg != null) {
					out.write(msg.serialize());
					out.flush();
				}
				Thread.yield();
			}
		} catch (IOException e) {
		} catch (ParseException e) {
		} finally {
			// cleanup
			shutdown();
			// shutdown() runs first, interrupting the reader and releasing the queue. Closing the
			// socket afterwards also ends a read that is blocked in the reader thread.
			IOUtil.closeStream(out);
			IOUtil.closeStream(in);
			IOUtil.closeSocket(socket);
		}
	}

	/**
	 * Performs the handshake with the client for setting up the protocol.
	 *
	 * @param in
	 *            the buffered input stream.
	 * @param out
	 *            the buffered output stream.
	 * @throws IOException
	 *             if an I/O error occurs while communicating with the client.
	 */
	protected abstract void handshake(BufferedInputStream in, BufferedOutputStream out) throws IOException;

	/**
	 * Queues a message to be sent.
	 * @param msg  the message to send
	 */
	public void send(GnutellaMessage msg) {
		queue.addMessage(msg);
	}

	/**
	 * Shutsdown this protocol.
	 */
	public void shutdown() {
		// The flag is set before anything else so both loops see it on their next check. This
		// method may be called from either thread, and more than once.
		this.shutdown = true;

		// when shutdown is initiating, the reader thread might not be
		// initialized yet if an exception occurs
		if (reader != null) {
			reader.interrupt();
		}
		queue.shutdown();
		queue.clear();
	}

	/**
	 * The thread that continuously receives messages and passes them to the
	 * specified receiver for processing.
	 *
	 */
	public static class IncomingReaderThread extends Thread {

		private final AbstractGnutellaProtocolV04 protocol;
		private InputStream in;

		/**
		 * Constructs a reader thread with the specified protocol handler
		 * <code>protocol</code> that uses the given input stream for reading
		 * data.
		 *
		 * @param protocol
		 *            the receiving protocol handler.
		 * @param in
		 *            the input stream used for reading data.
		 */
		public IncomingReaderThread(AbstractGnutellaProtocolV04 protocol, InputStream in) {
			this.protocol = protocol;
			this.in = in;
		}

		@Override
		public void run() {
			// The header buffer holds the 23-byte Gnutella 0.4 header. dbuf grows to the largest
			// payload seen and never shrinks, so bytes past the header's data length are stale.
			byte[] hbuf = new byte[GnutellaMessageHeader.SIZE];
			byte[] dbuf = new byte[64];
			int count = 0, total = 0, fill = 0;
			GnutellaMessageHeader header;

			while (!protocol.shutdown) {
				try {
					if ((count = in.read(hbuf, 0, hbuf.length)) != -1) {
						// a read may return part of the header: read on for the rest
						while (count < hbuf.length && (fill = in.read(hbuf, count, hbuf.length - count)) != -1) {
							count += fill;
						}
						// check for the length; a header cut short by the stream's end is dropped
						if (count == hbuf.length) {
							header = new GnutellaMessageHeader();
							header.deserialize(hbuf, 0);

							int len = header.getDataLen();
							if (len <= 65535) {
								if (len > dbuf.length) {
									dbuf = new byte[len];
								}

								total = fill = 0;
								count = 0;
								// A read may return fewer bytes than asked for, so it repeats
								// until len bytes arrive, the stream ends, or shutdown. For
								// example, len 100 read as 60 asks for 40 next.
								while ((total < len) && (count != -1) && !protocol.shutdown) {
									fill = len - total;
									if ((count = in.read(dbuf, total, fill)) != -1) {
										total += count;
									}
								}
								// a payload cut short by the stream's end is dropped
								if (!protocol.shutdown && total == len) {
									// receive the data
									protocol.receiver.receive(protocol.connection, header, dbuf);
								}
							} else {
								// a payload over 64 KB is not taken but skipped, so the next header
								// is read in its place
								long left = len;
								while (left > 0 && (count = (int) in.skip(left)) > 0) {
									left -= count;
								}
							}
						}
					} else {
						// the stream is closed: shut down so the writer stops too, then exit
						protocol.shutdown();
						break;
					}
				} catch (Exception e) {
					// Any exception, including one thrown by the receiver, shuts down the whole
					// protocol, writer included.
					protocol.shutdown();
					// do nothing as we always exit on socket error while
					// reading.
				}
			}
		}
	}
}
