package com.alvodor.napster;

import com.alvodor.common.SendMessageFailedException;
import com.alvodor.net.ConnectionListener;
import com.alvodor.net.ConnectionModel;
import com.alvodor.net.SocketAcceptor;
import com.alvodor.net.SocketHandler;
import com.alvodor.util.IOUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.EventListener;
import java.util.HashMap;

/**
 * Shares files and uploads them, and serves the data port: a GET is an
 * upload, a SEND a download pushed to us.
 */
public class NapsterShareService extends NapsterService implements SocketHandler {

	private NapsterDownloadService downloadService;
	private ShareFileValidator validator;
	/** Shared filename to its md5. */
	private HashMap shared = new HashMap();
	private SocketAcceptor acceptor;

	/**
	 * @param downloadService  the service that takes the downloads pushed to the data port
	 */
	NapsterShareService(NapsterDownloadService downloadService) {
		this.downloadService = downloadService;
	}

	/**
	 * @param validator  what decides whether a shared file may be uploaded, or null to upload every shared file
	 */
	public void setShareFileValidator(ShareFileValidator validator) {
		this.validator = validator;
	}

	/** Adds a listener to the connection of each upload. */
	public void addConnectionListener(ConnectionListener l) {
		listenerList.add(ConnectionListener.class, l);
	}

	/** Adds a listener to each upload. */
	public void addFileListener(NapsterFileListener l) {
		listenerList.add(NapsterFileListener.class, l);
	}

	/**
	 * Shares a file on every server.
	 * @param filename  the file's path, as shared and as read for uploads
	 * @throws SendMessageFailedException  if a napster is not connected
	 */
	public void shareFile(String filename, String md5, long size, String bitrate, String frequency, int seconds) throws SendMessageFailedException {
		shared.put(filename, md5);
		sendAll(100, "\"" + filename + "\" " + md5 + " " + size + " " + bitrate + " " + frequency + " " + seconds);
	}

	/**
	 * Listens on the data port, unless already listening or the port is 0 (firewalled).
	 */
	void listen(int port) {
		if (acceptor == null && port > 0) {
			acceptor = new SocketAcceptor(new ConnectionModel(port));
			try {
				acceptor.aaccept(this);
			} catch (IOException e) {
				System.out.println("Cannot listen on data port " + port + ": " + e.getMessage());
			}
		}
	}

	/** Stops listening on the data port. */
	void close() {
		if (acceptor != null) {
			acceptor.close();
			acceptor = null;
		}
	}

	/**
	 * Serves a connection to the data port.
	 */
	public void handle(Socket socket) {
		try {
			NapsterFileHandler.write(socket.getOutputStream(), "1");
			InputStream in = socket.getInputStream();
			boolean get = in.read() == 'G';
			new DataInputStream(in).readFully(new byte[get ? 2 : 3]);
			String[] request = NapsterMessage.split(NapsterFileHandler.readText(in));
			long number = Long.parseLong(request[2]);
			if (!get) {
				downloadService.pushed(socket, request[0], request[1], number);
			} else if (md5(request[1]) != null) {
				newUpload(null, null, request[0], request[1]).run(socket, number);
			}
		} catch (Exception e) {
			// a malformed request
		}
		IOUtil.closeSocket(socket);
	}

	protected void messageReceived(Napster napster, NapsterMessage msg) {
		int type = msg.getType();
		if (type != 607 && type != 501) {
			return;
		}
		String[] f = NapsterMessage.split(msg.getData());
		String filename = type == 607 ? f[1] : f[3];
		if (md5(filename) == null) {
			return;
		}
		if (type == 607) {
			try {
				napster.send(new NapsterMessage(608, f[0] + " \"" + filename + "\""));
			} catch (SendMessageFailedException e) {
				// disconnected: the upload is not offered
			}
		} else {
			newUpload(napster, napster.getContext().getNick(), f[0], filename).start(new ConnectionModel(NapsterFileHandler.address(f[1]), Integer.parseInt(f[2])));
		}
	}

	/**
	 * @return the md5 of a file that is shared and may be uploaded, or null
	 */
	private String md5(String filename) {
		String md5 = (String) shared.get(filename);
		return md5 != null && (validator == null || validator.isFileShared(md5, filename)) ? md5 : null;
	}

	private NapsterFileHandler newUpload(Napster napster, String ownNick, String peerNick, String filename) {
		NapsterFileHandler handler = new NapsterFileHandler(new NapsterFileModel(napster, ownNick, peerNick, filename, null), true);
		EventListener[] listeners = listenerList.getListeners(ConnectionListener.class);
		for (int i = 0; i < listeners.length; i++) {
			handler.addConnectionListener((ConnectionListener) listeners[i]);
		}
		listeners = listenerList.getListeners(NapsterFileListener.class);
		for (int i = 0; i < listeners.length; i++) {
			handler.addFileListener((NapsterFileListener) listeners[i]);
		}
		return handler;
	}
}
