package com.alvodor.proxy.napster;

import com.alvodor.napster.DefaultNapsterFactory;
import com.alvodor.napster.NapsterConnection;
import com.alvodor.napster.RawDataReceivable;

/**
 * Proxy Napster factory class generates objects commonly required by the other napster
 * components.
 *
 */
public class ProxyNapsterFactory extends DefaultNapsterFactory {

	/**
	 * Stays null until the first newRawDataReceivable call, then is returned by every later call.
	 */
	RawDataRouter router; 
	
	/**
	 * Creates a new ProxyNapsterFactory specifically dealing with smaller pieces of code that
	 * enable the relaying of raw data on list
	 */
	public ProxyNapsterFactory(){
	}

	/**
	 * Obtains the raw data receivable of this factory, creating a RawDataRouter for the
	 * given connection on the first call.
	 */
	public RawDataReceivable 
	newRawDataReceivable( NapsterConnection connection){
		// WARNING: this "singleton" could lead to problems if there is more than 
		// 			one client/server connection relaying through the SAME proxy!
		// 			Need to create separate headers/parsers for this to work properly
		if( router == null){
			// Parser byte order and owning connection come from the first caller; later
			// connections get this same router.
			router = new RawDataRouter( 
				getMessageParserFactory( connection.isBigEndian()), 
				connection);
		}
		return router;
	}
}
