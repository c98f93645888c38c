package com.alvodor.proxy.napster;

import com.alvodor.napster.NapsterMessage;
import com.alvodor.napster.NapsterProtocol;
import com.alvodor.napster.RawMessageEvent;
import com.alvodor.napster.RawMessageListener;

/**
 * A generic message listener that prints received NapsterMessage objects and relays them
 * through another protocol handler.
 */
public class ProxyMessageListener implements RawMessageListener {

    private String name;
	NapsterProtocol handler;
    
    /** 
     * Creates a new ProxyMessageListener which relays received messages.
     *
	 * @param name Label printed with each received message.
	 * @param protocol Protocol handler the messages are sent through.
     */
    public ProxyMessageListener( String name, NapsterProtocol protocol) {
        this.name = name;
		handler = protocol;		
    }
    
    /** 
     * Receives the specified raw message.
     * @param aEvent Raw message event.
     */
    public void messageReceived( RawMessageEvent aEvent) {
    	   NapsterMessage msg = aEvent.getMessage();
       // Prints before relaying, so the message is logged even if the send then throws.
       System.out.println("<<<" + name + ">>>[" + msg.length() + "]: " + msg);
       // Forwards the received message itself; name changes only the printed line.
       handler.send( aEvent.getMessage());
    }
}
