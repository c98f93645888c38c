package com.alvodor.napster;

import com.alvodor.common.SendMessageFailedException;
import com.alvodor.net.ConnectionListener;
import com.alvodor.net.ConnectionModel;
import com.alvodor.net.FileEvent;
import com.alvodor.util.IOUtil;

import java.net.Socket;
import java.util.HashMap;

/**
 * Downloads files from other users, directly (GET) or pushed to the data
 * port by a firewalled user (SEND).
 */
public class NapsterDownloadService extends NapsterService {

	/** The downloads waiting for the server or the uploader, by nick and filename. */
	private HashMap pending = new HashMap();

	/**
	 * Asks the model's napster for the file; the download starts when the
	 * server names the uploader's address.
	 * @param saveLocation  where to save the file, or null to keep the model's
	 * @throws SendMessageFailedException  if the napster is not connected
	 */
	public void getFile(NapsterFileModel model, ConnectionListener connectionListener, NapsterFileListener fileListener, String saveLocation) throws SendMessageFailedException {
		request(203, model, connectionListener, fileListener, saveLocation);
	}

	/**
	 * Asks for a file of a firewalled user, who pushes it to our data port.
	 * @param saveLocation  where to save the file, or null to keep the model's
	 * @throws SendMessageFailedException  if the napster is not connected
	 */
	public void getFileThroughFirewall(NapsterFileModel model, ConnectionListener connectionListener, NapsterFileListener fileListener, String saveLocation) throws SendMessageFailedException {
		request(500, model, connectionListener, fileListener, saveLocation);
	}

	private void request(int type, NapsterFileModel model, ConnectionListener connectionListener, NapsterFileListener fileListener, String saveLocation) throws SendMessageFailedException {
		if (saveLocation != null) {
			model.setSaveLocation(saveLocation);
		}
		NapsterFileHandler handler = new NapsterFileHandler(model, false);
		if (connectionListener != null) {
			handler.addConnectionListener(connectionListener);
		}
		if (fileListener != null) {
			handler.addFileListener(fileListener);
		}
		handler.fireFileEvent(FileEvent.QUEUED, null);
		ask(type, handler);
	}

	/**
	 * Keeps the download waiting and sends its request.
	 */
	private void ask(int type, NapsterFileHandler handler) throws SendMessageFailedException {
		NapsterFileModel model = (NapsterFileModel) handler.getFileModel();
		synchronized (pending) {
			pending.put(model.getPeerNick() + " " + model.getFilename(), handler);
		}
		try {
			model.getNapster().send(new NapsterMessage(type, model.getPeerNick() + " \"" + model.getFilename() + "\""));
		} catch (SendMessageFailedException e) {
			take(model.getPeerNick(), model.getFilename());
			throw e;
		}
	}

	/**
	 * Takes a download that a SEND on the data port delivers.
	 */
	void pushed(Socket socket, String nick, String filename, long size) {
		NapsterFileHandler handler = take(nick, filename);
		if (handler != null) {
			handler.run(socket, size);
		}
		IOUtil.closeSocket(socket);
	}

	protected void messageReceived(Napster napster, NapsterMessage msg) {
		int type = msg.getType();
		if (type != 204 && type != 206) {
			return;
		}
		String[] f = NapsterMessage.split(msg.getData());
		NapsterFileHandler handler = take(f[0], type == 204 ? f[3] : f[1]);
		if (handler == null) {
			return;
		}
		if (type == 206) {
			handler.fireFileEvent(FileEvent.ERRORED, "the server refused the download");
		} else if ("0".equals(f[2])) {
			try {
				ask(500, handler);
			} catch (SendMessageFailedException e) {
				handler.fireFileEvent(FileEvent.ERRORED, e.getMessage());
			}
		} else {
			handler.start(new ConnectionModel(NapsterFileHandler.address(f[1]), Integer.parseInt(f[2])));
		}
	}

	private NapsterFileHandler take(String nick, String filename) {
		synchronized (pending) {
			return (NapsterFileHandler) pending.remove(nick + " " + filename);
		}
	}
}
