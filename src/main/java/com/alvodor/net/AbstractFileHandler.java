package com.alvodor.net;

import com.alvodor.util.IOUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;
import javax.swing.event.EventListenerList;

/**
 * Runs one file transfer over a socket, one it connects or one it is handed,
 * and reports it to its listeners; a subclass speaks the protocol.
 */
public abstract class AbstractFileHandler implements Runnable {

	protected FileModel model;
	/** The other side; the handler connects to it when it has no socket. */
	protected ConnectionModel peer;
	protected Socket socket;
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * @param model  the file
	 */
	protected AbstractFileHandler(FileModel model) {
		this.model = model;
	}

	public FileModel getFileModel() {
		return model;
	}

	public void addConnectionListener(ConnectionListener l) {
		listenerList.add(ConnectionListener.class, l);
	}

	public void addFileListener(FileListener l) {
		listenerList.add(FileListener.class, l);
	}

	/**
	 * Connects if there is no socket yet, runs the transfer and reports its end.
	 */
	public void run() {
		int status = FileEvent.FINISHED;
		String error = null;
		try {
			if (socket == null) {
				fireConnection(ConnectionEvent.STARTING, null);
				socket = new Socket(peer.getHost(), peer.getPort());
			} else {
				peer = new ConnectionModel(socket.getInetAddress().getHostAddress(), socket.getPort());
			}
			fireConnection(ConnectionEvent.ESTABLISHED, null);
			transfer(new PushbackInputStream(socket.getInputStream()), socket.getOutputStream());
		} catch (TransferVetoException e) {
			status = FileEvent.VETOED;
			error = e.getMessage();
		} catch (Exception e) {
			status = FileEvent.ERRORED;
			error = e.toString();
		}
		IOUtil.closeSocket(socket);
		fireConnection(status == FileEvent.ERRORED ? ConnectionEvent.ERRORED : ConnectionEvent.CLOSED, error);
		fireFileEvent(status, error);
	}

	/**
	 * Speaks the protocol over the socket's streams.
	 * @throws TransferVetoException  if a listener refused the transfer
	 * @throws Exception  if the transfer failed
	 */
	protected abstract void transfer(PushbackInputStream in, OutputStream out) throws Exception;

	/**
	 * Tells the listeners that the file's size is known, then that the bytes
	 * are about to flow.
	 * @throws TransferVetoException  if a listener refuses the transfer
	 */
	protected void announce() throws TransferVetoException {
		FileListener[] listeners = (FileListener[]) listenerList.getListeners(FileListener.class);
		FileEvent evt = new FileEvent(this, FileEvent.STARTING, null);
		for (int i = listeners.length - 1; i >= 0; i--) {
			listeners[i].fileInfoChanged(this, evt);
		}
		for (int i = listeners.length - 1; i >= 0; i--) {
			listeners[i].fileTransferStarting(this, evt);
		}
	}

	/**
	 * Copies length bytes, telling the listeners of the progress.
	 * @throws IOException  if the copy fails or the input ends early
	 */
	protected void copy(InputStream in, OutputStream out, long length) throws IOException {
		FileListener[] listeners = (FileListener[]) listenerList.getListeners(FileListener.class);
		byte[] buf = new byte[8192];
		long done = 0;
		model.setTransferred(0);
		while (done < length) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, length - done));
			if (n < 0) {
				throw new EOFException("ended after " + done + " of " + length + " bytes");
			}
			out.write(buf, 0, n);
			done += n;
			model.setTransferred(done);
			FileEvent evt = new FileEvent(this, FileEvent.TRANSFERRING, null);
			for (int i = listeners.length - 1; i >= 0; i--) {
				listeners[i].filesizeChanged(this, evt, done);
			}
		}
		out.flush();
	}

	/**
	 * Tells the listeners that the transfer is queued (QUEUED) or has ended (any other status).
	 */
	public void fireFileEvent(int status, String error) {
		FileListener[] listeners = (FileListener[]) listenerList.getListeners(FileListener.class);
		FileEvent evt = new FileEvent(this, status, error);
		for (int i = listeners.length - 1; i >= 0; i--) {
			if (status == FileEvent.QUEUED) {
				listeners[i].fileTransferQueued(this, evt);
			} else {
				listeners[i].fileTransferFinished(this, evt);
			}
		}
	}

	private void fireConnection(int status, String error) {
		ConnectionEvent.fire(listenerList.getListeners(ConnectionListener.class), new ConnectionEvent(this, peer, status, error));
	}
}
