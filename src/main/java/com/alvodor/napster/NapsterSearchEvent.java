package com.alvodor.napster;

/**
 * A search result, or the end of a search (without a message).
 */
public class NapsterSearchEvent extends NapsterMessageEvent {

	public NapsterSearchEvent(Napster napster, NapsterMessage message) {
		super(napster, message);
	}

	public NapsterSearchResultMessage getMessage() {
		return (NapsterSearchResultMessage) message;
	}
}
