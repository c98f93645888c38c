package com.alvodor.gnutella;

import java.util.Collection;

/**
 * Dummy implementation of controller for determining what files are available
 * for sharing. This is a stub that has minimal functionality to be a completely
 * implemented share list. All methods will default to returning 0 or null, as
 * it completely depends on the user requirements on how the above methods
 * should be implemented.
 */
public class DefaultShareList implements ShareFileController {

	/**
	 * This always reports zero files, uploads and size, so nothing is offered for sharing.
	 */
	public int getFileCount() {
		return 0;
	}

	public String getFilePath(int index) {
		return null;
	}

	public String getFilename(int index) {
		return null;
	}

	/**
	 * This returns null rather than an empty collection, so callers must check before iterating.
	 */
	public Collection getFiles(String query) {
		return null;
	}

	public int getMaxUploads() {
		return 0;
	}

	public int getTotalSize() {
		return 0;
	}
}
