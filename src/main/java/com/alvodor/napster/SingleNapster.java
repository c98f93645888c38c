package com.alvodor.napster;

/**
 * A napster client on one server; the same client as Napster.
 */
public class SingleNapster extends Napster {

	public SingleNapster(NapsterContext context) {
		super(context);
	}
}
