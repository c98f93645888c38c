package com.alvodor.proxy.napster;

import com.alvodor.napster.AbstractMessageRouter;
import com.alvodor.napster.NapsterConnection;
import com.alvodor.napster.NapsterContext;
import com.alvodor.napster.NapsterFactory;
import com.alvodor.napster.NapsterProtocol;
import com.alvodor.net.ConnectionFailedException;
import com.alvodor.net.ConnectionModel;
import com.alvodor.net.ServerBusyException;
import com.alvodor.net.SocketAcceptor;

import java.io.IOException;
import java.net.UnknownHostException;

/**
 * Demo to attempt a Napster "proxy", which accepts a client application that 
 * connects to its socket as if it is a real server and relays data to an
 * intended server that the client attempted to first connect to.
 * 
 * to run NapsterProxy test:
 * java NapsterProxy username password
 */
public class NapsterProxy {

	/**
	 * Creates a NapsterProxy with a client side NapsterConnection established to server.napster.com 
	 * and server side connection prepared for incoming client application connections on port 8888
	 * (this can be changed by modifying the line:
<br>
		SocketAcceptor acceptor = new SocketAcceptor( new ConnectionModel(8888));
<br> or					
		acceptor.aaccept(protocol);
<br>
	 * @param args Command line arguments <code>java NapsterProxy username password</code>
	 */
	public static void main(String[] args) {
		
		// test proxy with a fake currently logged in server side without going through "login" process
		boolean pretendAlreadyLoggedIn = true;
		
		/********************************
		 * server side handler setup
		 ********************************/
		NapsterFactory serverFactory = new ProxyNapsterFactory();
		  // Needs at least two command-line arguments, username then password; with fewer, this
		  // throws ArrayIndexOutOfBoundsException.
		  NapsterContext serverContext = 
		  	new NapsterContext(
		  		args[0], args[1], // credentials
		  		6699, 9, "v2.0 BETA 10.3",
		  		serverFactory,	
		  		pretendAlreadyLoggedIn
				);
		NapsterConnection serverConnection = new NapsterConnection( serverContext);
		serverConnection.addConnectionListener( new ProxyConnectionListener());
		
		
		/******************************** 
		 * client side handler setup
		 ********************************/
		NapsterFactory clientFactory = new ProxyNapsterFactory();
		// Same settings as the server side but its own factory, so each connection gets a separate
		// RawDataRouter.
		NapsterContext clientContext = 
			new NapsterContext(
				args[0], args[1], // credentials
				6699, 9, "v2.0 BETA 10.3",
				clientFactory,
				pretendAlreadyLoggedIn
			);
		NapsterConnection clientConnection= new NapsterConnection( clientContext);
		NapsterProtocol protocol = clientConnection.getProtocol();

		
		// message listeners
		AbstractMessageRouter mr = (RawDataRouter)clientFactory.newRawDataReceivable( clientConnection);
		// Both casts hold because ProxyNapsterFactory always returns a RawDataRouter.
		AbstractMessageRouter sr = (RawDataRouter)serverFactory.newRawDataReceivable( serverConnection);
		// Cross-wired: messages read on the client connection go out through the server
		// connection's protocol, and the next line does the reverse.
		mr.addMessageListener( new ProxyMessageListener( "CLIENT", serverConnection.getProtocol()));
		sr.addMessageListener( new ProxyMessageListener( "SERVER", protocol));
		((RawDataRouter)mr).addDataListener( new RouteDataListener( "CLIENT", serverConnection.getProtocol()));
		((RawDataRouter)sr).addDataListener( new RouteDataListener( "SERVER", protocol));
		
		try {
			// Connects out first; if this throws, control jumps to the catch blocks and the local
			// acceptor is never opened.
			serverConnection.connectSearchServer( new ConnectionModel( "server.napster.com", 8876));
			SocketAcceptor acceptor = new SocketAcceptor( new ConnectionModel( 8888));
			acceptor.addConnectionListener( new ProxyConnectionListener());
			// Accepted application sockets are served by the client connection's protocol, the one
			// that server-side messages are relayed into.
			acceptor.aaccept( protocol);

		} catch( UnknownHostException e){
			System.out.println("Unknown Host");
		} catch( ServerBusyException e){
			System.out.println("Server Busy");
		} catch( ConnectionFailedException e){
			System.out.println("Connection Failed");
		} catch( IOException e){
			// UnknownHostException is an IOException, so its catch must stay ahead of this one.
			System.out.println( "IOException: " + e.getMessage());
		}
	}
	
}
