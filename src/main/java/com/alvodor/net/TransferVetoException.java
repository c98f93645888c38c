package com.alvodor.net;

/**
 * Thrown by a listener's fileTransferStarting to refuse a transfer.
 */
public class TransferVetoException extends Exception {

	public TransferVetoException(String s) {
		super(s);
	}
}
