/*
 * Runs from the command line: joins the servent named by host and port, sends a ping and a query
 * built from the third argument, and prints each pong, each query hit and each connection event.
 * The listeners are attached to the manager's router and connection list before connect, so an
 * early reply or event is not missed. Sending starts right after connect, and the program waits a
 * fixed three seconds for answers before shutting the manager down.
 */
package com.alvodor.test;

import com.alvodor.gnutella.DefaultGnutellaFactory;
import com.alvodor.gnutella.GnutellaConnectionManager;
import com.alvodor.gnutella.GnutellaContext;
import com.alvodor.gnutella.GnutellaMessage;
import com.alvodor.gnutella.GnutellaMessageEvent;
import com.alvodor.gnutella.GnutellaMessageHeader;
import com.alvodor.gnutella.GnutellaMessageListener;
import com.alvodor.gnutella.MsgInit;
import com.alvodor.gnutella.MsgInitResponse;
import com.alvodor.gnutella.MsgQuery;
import com.alvodor.gnutella.MsgQueryResponse;
import com.alvodor.net.ConnectionEvent;
import com.alvodor.net.ConnectionListener;
import com.alvodor.net.ConnectionModel;

import java.net.InetAddress;

/**
 * Connects to a gnutella servent, pings it, sends a query and prints the
 * pongs and query hits that come back.
 */
public class GnutellaTest
{
	public static void main(String[] args) throws Exception
	{
		// All three arguments are needed; with fewer, the usage is printed and the process exits
		// with status 1.
		if (args.length < 3)
		{
			System.out.println("Usage: GnutellaTest <host> <port> <query>");
			System.exit(1);
		}

		// The context describes this side: the local host address and port 6346. RoutingTest shows
		// that pongs sent in reply carry this address and port.
		GnutellaContext context = new GnutellaContext(new DefaultGnutellaFactory(), InetAddress.getLocalHost(), 6346);
		GnutellaConnectionManager manager = new GnutellaConnectionManager(context);
		manager.getMessageRouter().addMessageListener(new GnutellaMessageListener()
		{
			public void messageReceived(GnutellaMessageEvent event)
			{
				GnutellaMessage msg = event.getMessage();
				if (msg instanceof MsgInitResponse)
				{
					MsgInitResponse pong = (MsgInitResponse) msg;
					System.out.println("Pong: " + pong.getAddress() + ":" + pong.getPort() + ", " + pong.getFileCount() + " files, " + pong.getKbCount() + " KB");
				}
				else if (msg instanceof MsgQueryResponse)
				{
					MsgQueryResponse hit = (MsgQueryResponse) msg;
					// One query hit can hold several results. Each index from 0 to getHitCount()-1
					// names one file and its size, all reached at the same address and port.
					for (int i = 0; i < hit.getHitCount(); i++)
					{
						System.out.println("Query hit from " + hit.getAddress() + ":" + hit.getPort() + ": " + hit.getFilename(i) + " (" + hit.getFileSize(i) + " bytes)");
					}
				}
			}
		});
		manager.getConnectionList().setConnectionListener(new ConnectionListener()
		{
			public void connectionStarting(ConnectionEvent event)
			{
				System.out.println("Connection starting: " + event.getConnectionModel());
			}

			public void connectionEstablished(ConnectionEvent event)
			{
				System.out.println("Connection established: " + event.getConnectionModel());
			}

			public void connectionClosed(ConnectionEvent event)
			{
				// The error text is appended only when the connection ended with ERRORED status.
				System.out.println("Connection closed: " + event.getConnectionModel() + (event.getStatus() == ConnectionEvent.ERRORED ? " " + event.getErrorMessage() : ""));
			}
		});

		manager.connect(new ConnectionModel(args[0], Integer.parseInt(args[1])));
		manager.send(new MsgInit(new GnutellaMessageHeader(GnutellaMessageHeader.PING)));
		manager.send(new MsgQuery(new GnutellaMessageHeader(GnutellaMessageHeader.QUERY), 0, args[2]));

		// wait for the answers
		Thread.sleep(3000);
		// Shutdown follows the fixed wait, so answers that arrive later are never printed.
		manager.shutdown();
	}
}
