package com.alvodor.napster;

import java.util.EventObject;

/**
 * A message that a napster received.
 */
public class NapsterMessageEvent extends EventObject {

	protected NapsterMessage message;

	/**
	 * @param napster  the napster that received it
	 * @param message  the message, or null
	 */
	public NapsterMessageEvent(Napster napster, NapsterMessage message) {
		super(napster);
		this.message = message;
	}

	public NapsterMessage getMessage() {
		return message;
	}

	/** @return the napster that received the message */
	public Napster getNapster() {
		return (Napster) getSource();
	}
}
