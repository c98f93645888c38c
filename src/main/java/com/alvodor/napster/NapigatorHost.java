package com.alvodor.napster;

/**
 * A napster server of the host list: address, port, network, users, files,
 * gigabytes and name.
 */
public class NapigatorHost {

	private String[] fields;

	/**
	 * @param fields  the seven fields of the host's line
	 */
	public NapigatorHost(String[] fields) {
		this.fields = fields;
	}

	public String toString() {
		return fields[6] + " (" + fields[2] + ") " + fields[0] + ":" + fields[1] + ", " + fields[3] + " users, " + fields[4] + " files, " + fields[5] + " GB";
	}
}
