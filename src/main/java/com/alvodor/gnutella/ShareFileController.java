package com.alvodor.gnutella;

import java.util.Collection;

/**
 * Decides which files are shared.
 */
public interface ShareFileController {

	/** @return the number of shared files */
	public int getFileCount();

	/**
	 * @param index  the file's index
	 * @return the path of the shared file
	 */
	public String getFilePath(int index);

	/**
	 * @param index  the file's index
	 * @return the name the file is shared under
	 */
	public String getFilename(int index);

	/**
	 * @param query  the search text
	 * @return the indexes (Integer) of the matching files, or null for none
	 */
	public Collection getFiles(String query);

	/** @return the number of uploads allowed at once */
	public int getMaxUploads();

	/** @return the kilobytes shared */
	public int getTotalSize();
}
