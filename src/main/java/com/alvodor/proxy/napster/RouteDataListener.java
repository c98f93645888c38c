package com.alvodor.proxy.napster;

import com.alvodor.napster.NapsterProtocol;

/**
 * A raw data listener that prints the length of any raw data received
 */
public class RouteDataListener implements DataListener {

    private String name;
	NapsterProtocol handler;
    
    /** 
     * Creates a new RouteDataListener.
     *
	 * @param name Label printed with each received block of data.
	 * @param protocol Protocol handler kept by this listener.
     */
    public RouteDataListener( String name, NapsterProtocol protocol) {
        this.name = name;
		handler = protocol;		
    }

	/**
	 * Raw data received; prints its length
	 */
	public void dataReceived(byte[] data, int length) {
		   // Prints only the byte count; the bytes themselves are neither shown nor forwarded.
		   System.out.println("<<" + name + ">> Binary data: " + length);
	}
}
