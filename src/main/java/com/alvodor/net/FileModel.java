package com.alvodor.net;

/**
 * A file being transferred: its name, size, save location and progress.
 */
public class FileModel {

	private String filename;
	private long filesize;
	private String saveLocation;
	private long transferred;
	private long startTime;

	/**
	 * @param filename  the file's name
	 * @param saveLocation  where a download is saved, or null until it is set
	 */
	public FileModel(String filename, String saveLocation) {
		this.filename = filename;
		this.saveLocation = saveLocation;
	}

	public String getFilename() {
		return filename;
	}

	public long getFilesize() {
		return filesize;
	}

	public void setFilesize(long filesize) {
		this.filesize = filesize;
	}

	public String getSaveLocation() {
		return saveLocation;
	}

	public void setSaveLocation(String saveLocation) {
		this.saveLocation = saveLocation;
	}

	/**
	 * @param transferred  the bytes transferred so far; 0 starts the clock
	 */
	public void setTransferred(long transferred) {
		if (transferred == 0) {
			startTime = System.currentTimeMillis();
		}
		this.transferred = transferred;
	}

	/** @return the kilobytes transferred a second so far */
	public long getTransferKBPS() {
		return transferred * 1000 / 1024 / Math.max(1, System.currentTimeMillis() - startTime);
	}

	/** @return the seconds the transfer still needs at its speed so far, or -1 before any byte */
	public long getTimeLeft() {
		long elapsed = System.currentTimeMillis() - startTime;
		return transferred == 0 ? -1 : (filesize - transferred) * elapsed / transferred / 1000;
	}
}
