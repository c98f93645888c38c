package com.alvodor.proxy.napster;

import com.alvodor.common.ParseException;
import com.alvodor.napster.AbstractMessageRouter;
import com.alvodor.napster.NapsterConnection;
import com.alvodor.napster.NapsterMessage;
import com.alvodor.napster.NapsterMessageParserFactory;

/**
 * A message router that parses received raw data into NapsterMessages for the
 * message listeners and also passes the raw data to data listeners.
 *
 */
public class RawDataRouter extends AbstractMessageRouter {
	
	NapsterMessageParserFactory parser;
	
	/**
	 * Constructs a message router for the given connection.
	 */
	public RawDataRouter( NapsterMessageParserFactory fac, NapsterConnection conn){
		super( conn);
		parser = fac;
	}
	
	/**
	 * Add a data listener
	 */
	public void addDataListener(DataListener l) {
	    listenerList.add(DataListener.class, l);
	}
	
	
	protected void fireDataReceived( byte[] aEventData, int aEventLength){
		
		// The array alternates class and listener, so the loop steps by two and checks the class
		// slot.
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for( int i = listeners.length-2; i>=0; i-=2) {
		    // Identity match on the key, so listeners of other types in the shared list are
		    // skipped.
		    if( listeners[i]== DataListener.class) {
		        ((DataListener) listeners[i+1]).dataReceived( aEventData, aEventLength);
		    }	       
		}
	}
	
	  public void receive( byte[] aEventData, int aEventLength){
	  	try{ 			
			// fire off parsed message
			NapsterMessage msg = parser.parseBytesToMessage( aEventData, aEventLength);
			// Message listeners run before data listeners; unparseable data reaches the data
			// listeners alone.
			fireMessageReceived( connection, msg);
			// fire off raw data
			fireDataReceived( aEventData, aEventLength);
		}
		catch( ParseException e){
			System.out.println( "Error Parsing Data");
			fireDataReceived( aEventData, aEventLength);
 		} 
	  }
		
		/**
		 * Remove a data listener
		 */
		public void removeDataListener(DataListener l) {
		    listenerList.remove(DataListener.class, l);
		}
}
