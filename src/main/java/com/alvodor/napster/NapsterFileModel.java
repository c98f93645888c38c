package com.alvodor.napster;

import com.alvodor.net.FileModel;

/**
 * A file transferred between two napster users.
 */
public class NapsterFileModel extends FileModel {

	private Napster napster;
	private String ownNick;
	private String peerNick;

	/**
	 * @param napster  the napster whose server arranges the transfer
	 * @param ownNick  this user's nick
	 * @param peerNick  the other user's nick
	 * @param filename  the file's name, as shared
	 * @param saveLocation  where a download is saved, or null until it is set
	 */
	public NapsterFileModel(Napster napster, String ownNick, String peerNick, String filename, String saveLocation) {
		super(filename, saveLocation);
		this.napster = napster;
		this.ownNick = ownNick;
		this.peerNick = peerNick;
	}

	public Napster getNapster() {
		return napster;
	}

	public String getOwnNick() {
		return ownNick;
	}

	public String getPeerNick() {
		return peerNick;
	}
}
