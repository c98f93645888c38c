package com.alvodor.net;

import java.util.EventObject;

/**
 * An event of a file transfer.
 */
public class FileEvent extends EventObject {

	public static final int QUEUED = 1;
	public static final int STARTING = 2;
	public static final int TRANSFERRING = 3;
	public static final int FINISHED = 4;
	/** The transfer failed; see getErrorMessage(). */
	public static final int ERRORED = 5;
	/** A listener refused the transfer. */
	public static final int VETOED = 6;

	private int status;
	private String errorMessage;

	/**
	 * @param handler  the handler of the transfer
	 * @param status  one of the status constants
	 * @param errorMessage  what went wrong, or null
	 */
	public FileEvent(AbstractFileHandler handler, int status, String errorMessage) {
		super(handler);
		this.status = status;
		this.errorMessage = errorMessage;
	}

	public FileModel getFileModel() {
		return ((AbstractFileHandler) getSource()).getFileModel();
	}

	public String getFilename() {
		return getFileModel().getFilename();
	}

	public long getFilesize() {
		return getFileModel().getFilesize();
	}

	public String getSaveLocation() {
		return getFileModel().getSaveLocation();
	}

	public int getStatus() {
		return status;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
