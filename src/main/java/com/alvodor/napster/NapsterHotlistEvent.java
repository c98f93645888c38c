package com.alvodor.napster;

/**
 * A hotlist answer or a signon or signoff of a listed user.
 */
public class NapsterHotlistEvent extends NapsterMessageEvent {

	public NapsterHotlistEvent(Napster napster, NapsterMessage message) {
		super(napster, message);
	}

	/** @return the user's nick */
	public String getNick() {
		return NapsterMessage.split(message.getData())[0];
	}
}
