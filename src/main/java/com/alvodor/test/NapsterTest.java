/*
 * Runs one client scenario per process against live servers. main reads a username, password and
 * method name, setUp builds a shared NapsterContext and a search-server ConnectionModel, and
 * reflection then calls the named public test method. Most scenarios build a SingleNapster on that
 * context, attach printing listeners, connect, usually log in, issue a browse, search, hotlist,
 * share or nick request, and disconnect in finally. Results reach the test only through inner
 * listener classes called on events, so the fixed sleeps decide how long events are collected. A
 * failed nassert check leaves the scenario as a RuntimeException and surfaces in main wrapped in
 * an InvocationTargetException.
 */
package com.alvodor.test;

import com.alvodor.common.SendMessageFailedException;
import com.alvodor.napster.MessageRouter;
import com.alvodor.napster.Napigator;
import com.alvodor.napster.NapigatorHost;
import com.alvodor.napster.Napster;
import com.alvodor.napster.NapsterBrowseEvent;
import com.alvodor.napster.NapsterBrowseListener;
import com.alvodor.napster.NapsterBrowseResultMessage;
import com.alvodor.napster.NapsterBrowseService;
import com.alvodor.napster.NapsterConnection;
import com.alvodor.napster.NapsterContext;
import com.alvodor.napster.NapsterFileListener;
import com.alvodor.napster.NapsterFileModel;
import com.alvodor.napster.NapsterHotlistEvent;
import com.alvodor.napster.NapsterHotlistListener;
import com.alvodor.napster.NapsterHotlistService;
import com.alvodor.napster.NapsterMessageEvent;
import com.alvodor.napster.NapsterMessageListener;
import com.alvodor.napster.NapsterSearchEvent;
import com.alvodor.napster.NapsterSearchListener;
import com.alvodor.napster.NapsterSearchResultMessage;
import com.alvodor.napster.NapsterUserService;
import com.alvodor.napster.RawMessageEvent;
import com.alvodor.napster.RawMessageListener;
import com.alvodor.napster.ShareFileValidator;
import com.alvodor.napster.SingleNapster;
import com.alvodor.net.AbstractFileHandler;
import com.alvodor.net.ConnectionEvent;
import com.alvodor.net.ConnectionFailedException;
import com.alvodor.net.ConnectionListener;
import com.alvodor.net.ConnectionModel;
import com.alvodor.net.FileEvent;
import com.alvodor.net.ServerBusyException;
import com.alvodor.net.TransferVetoException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.UnknownHostException;

/**
 * Tests java classes for the Napster connection
 */
public class NapsterTest
{
	/**
	 * Read only by testNapsterConnection; setUp builds it but never connects it.
	 */
	private ConnectionModel searchServerModel;
	/**
	 * Settings object every connected scenario builds its connection from, holding the
	 * credentials, port and client info set in setUp, so setUp has to run before any test method.
	 */
	private NapsterContext context;
	/**
	 * Copied from the first two command-line arguments; setUp reads them when it builds the
	 * context.
	 */
	private String username;
	private String password;

	/**
	 * Only stores the credentials; nothing else is built until setUp is called.
	 */
	public NapsterTest(String username, String password)
	{
		this.username = username;
		this.password = password;
	}

	/**
	 * Needs at least three arguments and ignores any extra ones. The third is resolved with
	 * getMethod, which finds only public methods, so the protected helpers setUp and nassert
	 * cannot be named, while any public no-argument method, inherited ones such as toString
	 * included, can. For example, arguments "user1 pass1 testLogin" build a context for user1 and
	 * then run testLogin.
	 */
	public static void main(String[] args)
	{
		// With fewer than three arguments the usage line is printed and the process exits with
		// status 1 before anything is built.
		if (args.length<3)
		{
			System.out.println("Usage: NapsterTest <username> <password> <method to run>");
			System.exit(1);
		}

		NapsterTest test = new NapsterTest(args[0],args[1]);
		// setUp runs before the lookup, so the chosen method finds the context already in place.
		test.setUp();

		try
		{
			// The lookup asks for a method with no parameters; a name that exists only with
			// parameters ends in NoSuchMethodException.
			Method method = test.getClass().getMethod(args[2],null);
			method.invoke(test,null);
		}
		catch (NoSuchMethodException e)
		{
			System.out.println("Specified method doesn't exist");
		}
		catch (IllegalAccessException e)
		{
			System.out.println("Illegal access to method");
		}
		catch (InvocationTargetException e)
		{
			// Any exception thrown inside the invoked method, including the RuntimeException from
			// nassert, arrives here wrapped, and the printed trace shows the original cause.
			System.out.println("Error when invoking method");
			e.printStackTrace();
		}

	}

	/**
	 * A true condition does nothing; a false one prints the message and throws an unchecked
	 * RuntimeException. The test methods catch only specific checked exceptions, so it passes
	 * through their catch blocks, their finally still disconnects, and main reports it.
	 */
	protected void nassert(String message, boolean result)
	{
		if (!result)
		{
			System.out.println(message);
			throw new RuntimeException(message);
		}
	}



	/**
	 * Builds the shared state once per process. If a step throws, the trace is printed and setUp
	 * returns normally, leaving the fields after that step unassigned.
	 */
	protected void setUp()
	{
		try
		{
			// create the context class
			context = new NapsterContext(username,password,true);
			// Port and client info are set on the context before any scenario creates a connection
			// object from it.
			context.setPort(7000);
			context.setClientInfo("v2.0 BETA 10.3");

			// create search server
			searchServerModel = new ConnectionModel("server.napster.com",8876);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * test complete flow to download
	 */
	public void testBrowseDownloadService()
	{
		// Both listeners only print; they are attached before connect, so the connection's
		// starting and established events are printed too.
		NapsterMessageListener listener1 = new DefaultNapsterMessageListener();
		ConnectionListener listener2 = new DefaultConnectionListener();

		SingleNapster nap = new SingleNapster(context);
		nap.addMessageListener(listener1);
		nap.addConnectionListener(listener2);

		try
		{
			nap.connect();

			int result = nap.getUserService().login();
			String resultStr = NapsterUserService.statusString(result);
			// Any login status other than SUCCESS fails the test. statusString only turns the code
			// into text for the message.
			this.nassert("Error logging in: " + resultStr, result == NapsterUserService.SUCCESS);

			// Fixed two-second pause between login and the browse request; nothing here waits on a
			// login event.
			Thread.currentThread().sleep(2000);

			NapsterBrowseService out = nap.getBrowseService();
			// The listener receives this same SingleNapster so its browseFinished can request
			// downloads on it, and it is registered before browseFiles so results that arrive
			// right away still reach it.
			out.addBrowseListener(new BrowseDownloadListener(nap));
			// The call returns without waiting; results come in through the listener while this
			// thread sleeps below.
			out.browseFiles("sampleuser");

			// wait till out of synchronize block
			Thread.currentThread().sleep(30000);
		}
		catch (ServerBusyException e)
		{
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (ConnectionFailedException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SendMessageFailedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Runs on every exit, including a failed nassert, so the connection is closed before
			// the exception reaches main. The code does not wait here for downloads the listener
			// has started.
			nap.disconnect();
		}
	}

	/**
	 * Same connect, login and pause sequence as testBrowseDownloadService, but the listener only
	 * prints each browsed entry and the wait is ten seconds.
	 */
	public void testBrowseService()
	{
		NapsterMessageListener listener1 = new DefaultNapsterMessageListener();
		ConnectionListener listener2 = new DefaultConnectionListener();

		SingleNapster nap = new SingleNapster(context);
		nap.addMessageListener(listener1);
		nap.addConnectionListener(listener2);

		try
		{
			nap.connect();

			int result = nap.getUserService().login();
			String resultStr = NapsterUserService.statusString(result);
			this.nassert("Error logging in: " + resultStr, result == NapsterUserService.SUCCESS);

			Thread.currentThread().sleep(2000);

			NapsterBrowseService out = nap.getBrowseService();
			out.addBrowseListener(new BrowseListener());
			out.browseFiles("joey");

			// wait till out of synchronize block
			Thread.currentThread().sleep(10000);
		}
		catch (ServerBusyException e)
		{
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (ConnectionFailedException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SendMessageFailedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			nap.disconnect();
		}
	}

	/**
	 * Test the possibility of downloading a file directly.
	 * Connects to 127.0.0.1:8888, searches for "mode" and
	 * downloads each result.
	 */
	public void testDirectDownload()
	{
		NapsterMessageListener listener1 = new DefaultNapsterMessageListener();
		ConnectionListener listener2 = new DefaultConnectionListener();

		SingleNapster nap = new SingleNapster(context);
		nap.addMessageListener(listener1);
		nap.addConnectionListener(listener2);

		try
		{
			// Connects to a server on the local machine at port 8888 instead of using the
			// no-argument connect.
			nap.connect("127.0.0.1",8888);
			int result = nap.getUserService().login();
			String resultStr = NapsterUserService.statusString(result);
			this.nassert("Error logging in: " + resultStr, result == NapsterUserService.SUCCESS);

			Thread.currentThread().sleep(2000);

			// getSearchService() is called twice; the listener is added first so every result of
			// the search below reaches it, and each result starts its own download through nap.
			nap.getSearchService().addSearchListener(new DirectDownloadSearchListener(nap));
			nap.getSearchService().search("mode",1);

			// wait till out of synchronize block
			Thread.currentThread().sleep(30000);
		}
		catch (ServerBusyException e)
		{
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (ConnectionFailedException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SendMessageFailedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			nap.disconnect();
		}
	}

	/**
	 * Test the possibility of sharing a file directly.
	 * Connects to 127.0.0.1:8888 and shares a single file; only
	 * "generic-master.mp3" is accepted by the share validator.
	 */
	public void testFileSharingService()
	{
		NapsterMessageListener listener1 = new DefaultNapsterMessageListener();
		ConnectionListener listener2 = new DefaultConnectionListener();

		SingleNapster nap = new SingleNapster(context);
		nap.addMessageListener(listener1);
		nap.addConnectionListener(listener2);

		// The validator is installed before connect, so it is already in place at login and before
		// any share call on this service.
		nap.getShareService().setShareFileValidator(new ShareFileValidator()
		{
            // Decides per file by an exact, case-sensitive match on the file name alone; the path
            // argument is not read. Every other name is printed and refused.
            public boolean isFileShared(String path,String filename)
            {
                System.out.println("Checking file for sharing: " + filename);
                if (filename.equals("generic-master.mp3"))
                {
                    return true;
                }
                else
                {
                    System.out.println("file not shared: " + filename);
                    return false;
                }
            }
		});


		try
		{
			nap.connect("127.0.0.1",8888);
			int result = nap.getUserService().login();
			String resultStr = NapsterUserService.statusString(result);
			this.nassert("Error logging in: " + resultStr, result == NapsterUserService.SUCCESS);

			// Five-second pause, longer than the two seconds the download scenarios use, before
			// attaching the share listeners and announcing the file.
			Thread.currentThread().sleep(5000);

			// These listeners go on the share service rather than on nap, and are added before
			// shareFile so the first transfer of the shared file is reported.
			nap.getShareService().addConnectionListener(new NapsterDownloadConnectionListener());
			nap.getShareService().addFileListener(new NapsterFileTransferListener());
			// share a single file (name, checksum, size, bitrate, frequency, length)
            nap.getShareService().shareFile("ATC - Planet Pop - 08 - Without Your Love.MP3", "a5ba8868ae0f0cb0715509947db067a-3280561", 3280689, "128", "44100", 206);

			// wait till out of synchronize block
			Thread.currentThread().sleep(60000);
		}
		catch (ServerBusyException e)
		{
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (ConnectionFailedException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SendMessageFailedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			nap.disconnect();
		}
	}

	/**
	 * Test downloading files through a firewall.
	 * Searches for "depeche" and downloads each result.
	 */
	public void testFirewalledDownload()
	{
		NapsterMessageListener listener1 = new DefaultNapsterMessageListener();
		ConnectionListener listener2 = new DefaultConnectionListener();

		SingleNapster nap = new SingleNapster(context);
		nap.addMessageListener(listener1);
		nap.addConnectionListener(listener2);

		try
		{
			// Uses the no-argument connect, unlike testDirectDownload; the other difference is the
			// listener, which requests each result through getFileThroughFirewall.
			nap.connect();
			int result = nap.getUserService().login();
			String resultStr = NapsterUserService.statusString(result);
			this.nassert("Error logging in: " + resultStr, result == NapsterUserService.SUCCESS);

			Thread.currentThread().sleep(2000);

			nap.getSearchService().addSearchListener(new FirewalledDownloadSearchListener(nap));
			nap.getSearchService().search("depeche",1);

			// wait till out of synchronize block
			Thread.currentThread().sleep(30000);
		}
		catch (ServerBusyException e)
		{
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (ConnectionFailedException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SendMessageFailedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			nap.disconnect();
		}
	}




	/**
	 * Logs in, registers a printing hotlist listener, then passes two nicks through
	 * addInitialHotlist and three through addToHotlist. Replies show up only through the
	 * listener's four callbacks during the thirty-second wait.
	 */
	public void testHotlistService()
	{
		NapsterMessageListener listener1 = new DefaultNapsterMessageListener();
		ConnectionListener listener2 = new DefaultConnectionListener();

		SingleNapster nap = new SingleNapster(context);
		nap.addMessageListener(listener1);
		nap.addConnectionListener(listener2);

		try
		{
			nap.connect();
			int result = nap.getUserService().login();
			String resultStr = NapsterUserService.statusString(result);
			this.nassert("Error logging in: " + resultStr, result == NapsterUserService.SUCCESS);

			Thread.currentThread().sleep(2000);

			NapsterHotlistService hot = nap.getHotlistService();
			// Registered before any nick is sent, so replies to the first call are not missed.
			hot.addHotlistListener(new HotlistListener());
			hot.addInitialHotlist("joey");
			hot.addInitialHotlist("blahblah");
			hot.addToHotlist("sampleuser");
			hot.addToHotlist("momma");
			hot.addToHotlist("skjfljsdlk");

			// wait till out of synchronize block
			Thread.currentThread().sleep(30000);
		}
		catch (ServerBusyException e)
		{
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (ConnectionFailedException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SendMessageFailedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			nap.disconnect();
		}
	}

	/**
	 * tests whether a user can login
	 */
	public void testLogin()
	{
		NapsterMessageListener listener1 = new DefaultNapsterMessageListener();
		ConnectionListener listener2 = new DefaultConnectionListener();

		SingleNapster nap = new SingleNapster(context);
		nap.addMessageListener(listener1);
		nap.addConnectionListener(listener2);

		try
		{
			// Smallest scenario: connect and log in, then a five-second wait lets the printing
			// listeners show incoming messages before finally disconnects.
			nap.connect();
			int result = nap.getUserService().login();
			String resultStr = NapsterUserService.statusString(result);
			this.nassert("Error logging in: " + resultStr, result == NapsterUserService.SUCCESS);

			// wait till out of synchronize block
			Thread.currentThread().sleep(5000);
		}
		catch (ServerBusyException e)
		{
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (ConnectionFailedException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SendMessageFailedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			nap.disconnect();
		}
	}

	/**
	 * Needs no connection or context: it calls the static Napigator.getHosts and prints each host
	 * through its toString. A null array fails the check; an empty array passes and prints
	 * nothing.
	 */
	public void testNapigator()
	{
		NapigatorHost[] hosts = Napigator.getHosts();
		nassert("no hosts returned",hosts!=null);

		for (int i=0,size=hosts.length; i<size; i++)
		{
			System.out.println(hosts[i]);
		}
	}

	/**
	 * tests the functionality of creating a Napster object
	 */
	public void testNapster()
	{
		NapsterMessageListener listener1 = new DefaultNapsterMessageListener();
		ConnectionListener listener2 = new DefaultConnectionListener();

		// Uses Napster instead of SingleNapster; the steps otherwise match testLogin.
		Napster nap = new Napster(context);
		nap.addMessageListener(listener1);
		nap.addConnectionListener(listener2);

		try
		{
			nap.connect();
			int result = nap.getUserService().login();
			String resultStr = NapsterUserService.statusString(result);
			this.nassert("Error logging in: " + resultStr, result == NapsterUserService.SUCCESS);

			// wait till out of synchronize block
			Thread.currentThread().sleep(5000);
		}
		catch (ServerBusyException e)
		{
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (ConnectionFailedException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SendMessageFailedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			nap.disconnect();
		}
	}

	/**
	 * Works one level below the other scenarios: a NapsterConnection with a MessageRouter and a
	 * raw message listener, connected only to searchServerModel. Nothing is sent after connecting,
	 * and finally disconnects at once.
	 */
	public void testNapsterConnection()
	{
		// Passed to getMessageParserFactory to choose which parser factory the context supplies to
		// the router.
		boolean isConvertVersion = true;
		NapsterConnection nap = new NapsterConnection(context);
		// The router is built from the parser factory and the connection and is not kept in a
		// variable.
		new MessageRouter(context.getFactory().getMessageParserFactory(isConvertVersion),nap);
		// This connection takes a RawMessageListener, whereas the higher-level objects in the
		// other scenarios take NapsterMessageListener.
		nap.addMessageListener(new DefaultRawMessageListener());
		nap.addConnectionListener(new DefaultConnectionListener());

		try
		{
			nap.connectSearchServer(searchServerModel);
		}
		catch (ServerBusyException e)
		{
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (ConnectionFailedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			nap.disconnect();
		}
	}

	/**
	 * Test search functionality
	 */
	public void testNapsterSearch()
	{
		NapsterMessageListener listener1 = new DefaultNapsterMessageListener();
		ConnectionListener listener2 = new DefaultConnectionListener();

		SingleNapster nap = new SingleNapster(context);
		nap.addMessageListener(listener1);
		nap.addConnectionListener(listener2);

		try
		{
			nap.connect();
			int result = nap.getUserService().login();
			String resultStr = NapsterUserService.statusString(result);
			this.nassert("Error logging in: " + resultStr, result == NapsterUserService.SUCCESS);

			Thread.currentThread().sleep(2000);

			// Counts results as they arrive; the count is read after the five-second sleep, so
			// results arriving later are not counted.
			NapsterTestSearchListener tally = new NapsterTestSearchListener();
			nap.getSearchService().addSearchListener(tally);
			nap.getSearchService().search("mode",20,null);

			// wait till out of synchronize block
			Thread.currentThread().sleep(5000);
			// Zero results by the end of the wait fails the test; any count of one or more passes.
			this.nassert("No Results!",tally.getCount()>0);
		}
		catch (ServerBusyException e)
		{
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (ConnectionFailedException e)
		{
			e.printStackTrace();
		}
		catch (InterruptedException e)
		{
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SendMessageFailedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			nap.disconnect();
		}
	}

	/**
	 * Test new user login (create a new user and then login using that user).
	 * Consecutive runs will create the same user twice, failing the test, so please
	 * modify the test for the next run yourself.
	 */
	public void testNewUserLogin()
	{
		NapsterMessageListener listener1 = new DefaultNapsterMessageListener();
		ConnectionListener listener2 = new DefaultConnectionListener();

		SingleNapster nap = new SingleNapster(context);
		nap.addMessageListener(listener1);
		nap.addConnectionListener(listener2);

		try
		{
			nap.connect();
			// The nick must be reported free first; a registered or invalid nick stops the test at
			// the next assertion, so newUserLogin is never called.
			int result = nap.getUserService().checkNick("tkslxkc");
			// we want it to be empty (to register it)
			this.nassert("nick exists",result==NapsterUserService.NICK_FREE);
			// result is reused, so the assertion below checks the registration outcome rather than
			// the nick check.
			result = nap.getUserService().newUserLogin("tkslxkc","tkslxkc","user@mail.example");
			String resultStr = NapsterUserService.statusString(result);
			// No wait follows registration; finally disconnects right after this status is
			// checked.
			this.nassert("new user not created: " + resultStr, result == NapsterUserService.SUCCESS);
		}
		catch (ServerBusyException e)
		{
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (ConnectionFailedException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SendMessageFailedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			nap.disconnect();
		}
	}

	/**
	 * Connects without logging in and checks three nicks in order, comparing each returned status
	 * code with one expected constant.
	 */
	public void testNickCheck()
	{
		NapsterMessageListener listener1 = new DefaultNapsterMessageListener();
		ConnectionListener listener2 = new DefaultConnectionListener();

		SingleNapster nap = new SingleNapster(context);
		nap.addMessageListener(listener1);
		nap.addConnectionListener(listener2);

		try
		{
			nap.connect();
			// The expected codes are NICK_REGISTERED, NICK_INVALID (here a nick with spaces) and
			// NICK_FREE. Each mismatch fails at its own assertion, so later checks do not run.
			int result = nap.getUserService().checkNick("chris");
			String resultStr = NapsterUserService.statusString(result);
			this.nassert("nickname registered check failed: " + resultStr, result==NapsterUserService.NICK_REGISTERED);

			result = nap.getUserService().checkNick("blah blah blah");
			resultStr = NapsterUserService.statusString(result);
			this.nassert("nickname invalid check failed: " + resultStr, result==NapsterUserService.NICK_INVALID);

			result = nap.getUserService().checkNick("blcdskcd");
			resultStr = NapsterUserService.statusString(result);
			this.nassert("nickname valid check failed: " + resultStr, result==NapsterUserService.NICK_FREE);
		}
		catch (ServerBusyException e)
		{
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		catch (ConnectionFailedException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (SendMessageFailedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			nap.disconnect();
		}
	}

	/**
	 * Prints every message the connection hands over; used only by testNapsterConnection.
	 */
	class DefaultRawMessageListener implements RawMessageListener
	{
		public void messageReceived(RawMessageEvent event)
		{
			System.out.println("Received: " + event.getMessage());
		}
	}

	/**
	 * Printing listener attached in every scenario that builds a SingleNapster or Napster.
	 */
	class DefaultNapsterMessageListener implements NapsterMessageListener
	{
		public void messageReceived(NapsterMessageEvent event)
		{
			System.out.println("Received: " + event.getMessage());
		}
	}

	/**
	 * Prints each of the three connection phases with the connection's model; used for the main
	 * connection in every connected scenario.
	 */
	class DefaultConnectionListener implements ConnectionListener
	{
		public void connectionClosed(ConnectionEvent event)
		{
			System.out.println("Connection closed: " + event.getConnectionModel());
		}

		public void connectionEstablished(ConnectionEvent event)
		{
			System.out.println("Connection established: " + event.getConnectionModel());
		}

		public void connectionStarting(ConnectionEvent event)
		{
			System.out.println("Connection starting: " + event.getConnectionModel());
		}
	}

	/**
	 * Result counter for testNapsterSearch. tally starts at zero and grows by one per result;
	 * searchFinished only prints it and changes nothing.
	 */
	class NapsterTestSearchListener implements NapsterSearchListener
	{
		private int tally = 0;

		public NapsterTestSearchListener()
		{
		}

		public int getCount()
		{
			return tally;
		}

		public void searchFinished(NapsterSearchEvent event)
		{
			System.out.println("Search finished with total: " + tally);
		}

		public void searchResultReceived(NapsterSearchEvent event)
		{
			tally++;
		}
	}

	/**
	 * Prints each of the four hotlist callbacks with the nick carried by the event.
	 */
	class HotlistListener implements NapsterHotlistListener
	{
		public void userAdded(NapsterHotlistEvent event)
		{
			System.out.println(event.getNick() + " added!");
		}

		public void userLoggedOff(NapsterHotlistEvent event)
		{
			System.out.println(event.getNick() + " logged off!");
		}

		public void userLoggedOn(NapsterHotlistEvent event)
		{
			System.out.println(event.getNick() + " logged on!");
		}

		public void userNotAdded(NapsterHotlistEvent event)
		{
			System.out.println(event.getNick() + " not added!");
		}
	}


	/**
	 * Prints each entry's nick, filename, bitrate and music length as it arrives.
	 */
	class BrowseListener implements NapsterBrowseListener
	{
		public void browseFinished(NapsterBrowseEvent event)
		{
			System.out.println("Browsing finished");
		}

		public void browseResultReceived(NapsterBrowseEvent event)
		{
			NapsterBrowseResultMessage message = event.getMessage();
			System.out.println("Browse " + message.getNick() + ": " + message.getFilename()+ "," + message.getBitrate() + "," + message.getMusicLength());
		}
	}

	/**
	 * Listener for download and share connections. connectionClosed separates an errored close,
	 * which prints the error message, from any other close, which prints the model.
	 */
	class NapsterDownloadConnectionListener implements ConnectionListener
	{
		public void connectionClosed(ConnectionEvent event)
		{
			if (event.getStatus() == ConnectionEvent.ERRORED)
			{
				System.out.println("Download Connection Errored: " + event.getErrorMessage());
			}
			else
			{
				System.out.println("Download Connection closed: " + event.getConnectionModel());
			}
		}

		public void connectionEstablished(ConnectionEvent event)
		{
			System.out.println("Download Connection established to " + event.getConnectionModel());
		}

		public void connectionStarting(ConnectionEvent event)
		{
			System.out.println("Download Connection starting for " + event.getConnectionModel());
		}
	}

	/**
	 * Transfer listener used by the download and share scenarios: it sets the save location to
	 * test.mp3 when a transfer starts and prints queue, progress, info and finish events.
	 */
	class NapsterFileTransferListener implements NapsterFileListener
	{
		/**
		 * Replaces the null save location the file models are built with by test.mp3, then deletes
		 * any existing test.mp3 in the working directory. No TransferVetoException is thrown here,
		 * so no transfer is vetoed, and every transfer using this class is pointed at the same
		 * test.mp3.
		 */
		public void fileTransferStarting(AbstractFileHandler handler, FileEvent event) throws TransferVetoException
		{
			System.out.println("File transfer starting");
			event.getFileModel().setSaveLocation("test.mp3");

            // just for testing; obviously don't do this in yours
            File f = new File("test.mp3");
            if (f.exists())
            {
                f.delete();
            }
		}

		public void fileTransferQueued(AbstractFileHandler handler, FileEvent event)
		{
			System.out.println("File transfer queued: " + event.getFilename());
		}

		/**
		 * An ERRORED status prints the error message; any other status prints its numeric code.
		 */
		public void fileTransferFinished(AbstractFileHandler handler, FileEvent event)
		{
			if (event.getStatus() == FileEvent.ERRORED)
			{
				System.out.println("File Transfer Errored: " + event.getErrorMessage());
			}
			else
			{
				System.out.println("File Transfer finished with code: " + event.getStatus());
			}
		}

		/**
		 * Uses print with a trailing carriage return so each update overwrites the same console
		 * line; the run of spaces blanks leftover characters when the new text is shorter. The
		 * filesize argument is printed before the slash and the event's size after it.
		 */
		public void filesizeChanged(AbstractFileHandler handler, FileEvent event, long filesize)
		{
			System.out.print("KBPS: " + event.getFileModel().getTransferKBPS() + ", ETA: " + event.getFileModel().getTimeLeft() + ", Downloading " + filesize + " / " + event.getFilesize() + "             \r");
		}

		public void fileInfoChanged(AbstractFileHandler handler, FileEvent event)
		{
			System.out.println("File Info Changed: filename=" + event.getFilename() + ",filesize=" + event.getFilesize() + ",save location=" + event.getSaveLocation());
		}
	}

	/**
	 * Requests a download of every search result as soon as it arrives, through the SingleNapster
	 * it was built with.
	 */
	class DirectDownloadSearchListener implements NapsterSearchListener
	{
		private SingleNapster nap;

		public DirectDownloadSearchListener(SingleNapster nap)
		{
			this.nap = nap;
		}

		public void searchFinished(NapsterSearchEvent event)
		{
		}

		public void searchResultReceived(NapsterSearchEvent event)
		{
			NapsterSearchResultMessage message = event.getMessage();
			System.out.println("Search Result: " + message.getMessage());

			// now download
			try
			{
				// file model (napster,source,dest,filename,savelocation)
				NapsterFileModel fileModel = new NapsterFileModel(event.getNapster(),event.getNapster().getContext().getNick(),message.getNick(),message.getFilename(),null);
				// The model names this client's own nick from the context as source and the
				// result's nick as destination, with no save location, which
				// NapsterFileTransferListener fills in when the transfer starts. Each result gets
				// fresh listeners, and the last argument is null.
				this.nap.getDownloadService().getFile(fileModel,new NapsterDownloadConnectionListener(),new NapsterFileTransferListener(),null);
			}
			catch (SendMessageFailedException e)
			{
				// A failed request for one result is printed and does not stop later results from
				// being requested.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Same as DirectDownloadSearchListener except that each result is requested through
	 * getFileThroughFirewall.
	 */
	class FirewalledDownloadSearchListener implements NapsterSearchListener
	{
		private SingleNapster nap;

		public FirewalledDownloadSearchListener(SingleNapster nap)
		{
			this.nap = nap;
		}

		public void searchFinished(NapsterSearchEvent event)
		{
		}

		public void searchResultReceived(NapsterSearchEvent event)
		{
			NapsterSearchResultMessage message = event.getMessage();
			System.out.println("Search Result: " + message.getMessage());

			// now download
			try
			{
				// file model (napster,source,dest,filename,savelocation)
				NapsterFileModel fileModel = new NapsterFileModel(event.getNapster(),event.getNapster().getContext().getNick(),message.getNick(),message.getFilename(),null);

				this.nap.getDownloadService().getFileThroughFirewall(fileModel,new NapsterDownloadConnectionListener(),new NapsterFileTransferListener(),null);
			}
			catch (SendMessageFailedException e)
			{
				// A failed request for one result is printed and does not stop later results from
				// being requested.
				e.printStackTrace();
			}
		}

	}


	/**
	 * Keeps the fourth, fifth and sixth browse results and, once browsing finishes, requests those
	 * three files.
	 */
	class BrowseDownloadListener implements NapsterBrowseListener
	{
		/**
		 * Number of browse results seen so far; it picks which results are stored and whether
		 * browseFinished requests anything.
		 */
		int count = 0;
		/**
		 * Slots 0 to 2 hold the nick and filename of results 3, 4 and 5, counting from zero.
		 */
		String[] nicks = new String[3];
		String[] files = new String[3];

		SingleNapster nap;

		public BrowseDownloadListener(SingleNapster nap)
		{
			this.nap = nap;
		}

		public void browseFinished(NapsterBrowseEvent event)
		{
			System.out.println("Browsing finished");
			// A send failure prints its stack trace. If it happens on the first or second request,
			// the requests after it are not sent.
			try
			{
				// file model (napster,source,dest,filename,savelocation)
				// all three slots are only filled once six results have arrived
				if (count>=6)
				{
					// Example: with 8 results count is 8, results 3 to 5 fill the slots and
					// results 6 and 7 are ignored; with 5 results count is 5, slot 2 stays null
					// and nothing is requested.
					System.out.println("nick file: " + nicks[0] + " " + files[0]);
					NapsterFileModel fileModel = new NapsterFileModel(event.getNapster(),event.getNapster().getContext().getNick(),nicks[0],files[0],null);
					// Each of the three requests gets an anonymous subclass that overrides only
					// fileTransferStarting and keeps the inherited progress and finish printing,
					// so each file gets its own name: test.mp3, test2.mp3, test3.mp3.
					this.nap.getDownloadService().getFile(fileModel,new NapsterDownloadConnectionListener(),new NapsterFileTransferListener()
					{
						public void fileTransferStarting(AbstractFileHandler handler, FileEvent event) throws TransferVetoException
						{
							System.out.println("File transfer starting");
							event.getFileModel().setSaveLocation("test.mp3");

							// just for testing; obviously don't do this in yours
							File f = new File("test.mp3");
							if (f.exists())
							{
								f.delete();
							}
						}

					},null);

					System.out.println("nick file: " + nicks[1] + " " + files[1]);
					fileModel = new NapsterFileModel(event.getNapster(),event.getNapster().getContext().getNick(),nicks[1],files[1],null);
					this.nap.getDownloadService().getFile(fileModel,new NapsterDownloadConnectionListener(),new NapsterFileTransferListener()
					{
						public void fileTransferStarting(AbstractFileHandler handler, FileEvent event) throws TransferVetoException
						{
							System.out.println("File transfer starting");
							// The second file goes to test2.mp3 so it cannot overwrite the first
							// file's test.mp3.
							event.getFileModel().setSaveLocation("test2.mp3");

							// just for testing; obviously don't do this in yours
							File f = new File("test2.mp3");
							if (f.exists())
							{
								f.delete();
							}
						}
					},null);

					System.out.println("nick file: " + nicks[2] + " " + files[2]);
					fileModel = new NapsterFileModel(event.getNapster(),event.getNapster().getContext().getNick(),nicks[2],files[2],null);
					this.nap.getDownloadService().getFile(fileModel,new NapsterDownloadConnectionListener(),new NapsterFileTransferListener()
					{
						public void fileTransferStarting(AbstractFileHandler handler, FileEvent event) throws TransferVetoException
						{
							System.out.println("File transfer starting");
							// The third file goes to test3.mp3, keeping all three save locations
							// distinct.
							event.getFileModel().setSaveLocation("test3.mp3");

							// just for testing; obviously don't do this in yours
							File f = new File("test3.mp3");
							if (f.exists())
							{
								f.delete();
							}
						}
					},null);
				}
			}
			catch (SendMessageFailedException e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * Results before index 3 and from index 6 on are only counted. The store happens before
		 * the increment, so the first stored result has count 3 and lands in slot 0.
		 */
		public void browseResultReceived(NapsterBrowseEvent event)
		{
			NapsterBrowseResultMessage message = event.getMessage();
			// count>2 && count<6 keeps indices 3, 4 and 5, and count-3 maps them to slots 0, 1 and
			// 2, so the three-element arrays are never indexed out of range.
			if (count>2 && count<6)
			{

				System.out.println("received results: " + message.getNick() + "," + message.getFilename() + "," + message.getBitrate() + "," + message.getMusicLength());
				nicks[count-3] = message.getNick();
				files[count-3] = message.getFilename();
			}
			// Runs for every result, stored or not, which the count>=6 check in browseFinished
			// relies on.
			count++;
		}
	}
}
