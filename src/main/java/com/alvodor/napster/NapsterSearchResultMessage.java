package com.alvodor.napster;

import com.alvodor.common.ParseException;

/**
 * A search result (201): "filename" md5 size bitrate frequency seconds nick ip link-type.
 */
public class NapsterSearchResultMessage extends NapsterMessage {

	public NapsterSearchResultMessage(String data) throws ParseException {
		super(201, data, 9);
	}

	/** @return the result's text */
	public String getMessage() {
		return getData();
	}

	public String getFilename() {
		return fields[0];
	}

	public String getNick() {
		return fields[6];
	}
}
