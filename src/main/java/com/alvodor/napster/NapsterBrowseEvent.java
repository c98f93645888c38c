package com.alvodor.napster;

/**
 * A browse result, or the end of a browse (without a message).
 */
public class NapsterBrowseEvent extends NapsterMessageEvent {

	public NapsterBrowseEvent(Napster napster, NapsterMessage message) {
		super(napster, message);
	}

	public NapsterBrowseResultMessage getMessage() {
		return (NapsterBrowseResultMessage) message;
	}
}
