package com.alvodor.napster;

/**
 * Decides whether a shared file may be uploaded.
 */
public interface ShareFileValidator {

	/**
	 * @param md5  the file's checksum, as shared
	 * @param filename  the file's name, as shared
	 * @return true if the file may be uploaded
	 */
	public boolean isFileShared(String md5, String filename);
}
