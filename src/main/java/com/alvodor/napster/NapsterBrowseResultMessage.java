package com.alvodor.napster;

import com.alvodor.common.ParseException;

/**
 * A browse result (212): nick "filename" md5 size bitrate frequency seconds.
 */
public class NapsterBrowseResultMessage extends NapsterMessage {

	public NapsterBrowseResultMessage(String data) throws ParseException {
		super(212, data, 7);
	}

	public String getNick() {
		return fields[0];
	}

	public String getFilename() {
		return fields[1];
	}

	public String getBitrate() {
		return fields[4];
	}

	/** @return the length of the music in seconds */
	public String getMusicLength() {
		return fields[6];
	}
}
