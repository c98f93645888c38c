package com.alvodor.napster;

import java.util.EventListener;

/**
 * Listens for the hotlist's answers and for its users coming and going.
 */
public interface NapsterHotlistListener extends EventListener {

	public void userAdded(NapsterHotlistEvent evt);

	public void userNotAdded(NapsterHotlistEvent evt);

	public void userLoggedOn(NapsterHotlistEvent evt);

	public void userLoggedOff(NapsterHotlistEvent evt);
}
