package com.alvodor.napster;

import java.util.EventListener;

/**
 * Listens for every message a napster receives.
 */
public interface NapsterMessageListener extends EventListener {

	public void messageReceived(NapsterMessageEvent evt);
}
