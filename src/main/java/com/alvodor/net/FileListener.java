package com.alvodor.net;

import java.util.EventListener;

/**
 * Listens to the progress of a file transfer.
 */
public interface FileListener extends EventListener {

	/** The transfer waits for the other side. */
	public void fileTransferQueued(AbstractFileHandler handler, FileEvent evt);

	/** The file's size is known. */
	public void fileInfoChanged(AbstractFileHandler handler, FileEvent evt);

	/**
	 * The bytes are about to flow; the listener may set the save location.
	 * @throws TransferVetoException  to refuse the transfer
	 */
	public void fileTransferStarting(AbstractFileHandler handler, FileEvent evt) throws TransferVetoException;

	/** More bytes have been transferred, filesize of them in all. */
	public void filesizeChanged(AbstractFileHandler handler, FileEvent evt, long filesize);

	/** The transfer has ended; its status tells how. */
	public void fileTransferFinished(AbstractFileHandler handler, FileEvent evt);
}
