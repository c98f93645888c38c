package com.alvodor.test;

import com.alvodor.common.SendMessageFailedException;
import com.alvodor.napster.DefaultNapsterFactory;
import com.alvodor.napster.MultiNapster;
import com.alvodor.napster.MultiNapsterContext;
import com.alvodor.napster.Napigator;
import com.alvodor.napster.NapigatorHost;
import com.alvodor.napster.NapsterBrowseEvent;
import com.alvodor.napster.NapsterBrowseListener;
import com.alvodor.napster.NapsterBrowseResultMessage;
import com.alvodor.napster.NapsterBrowseService;
import com.alvodor.napster.NapsterContext;
import com.alvodor.napster.NapsterFactory;
import com.alvodor.napster.NapsterFileListener;
import com.alvodor.napster.NapsterFileModel;
import com.alvodor.napster.NapsterMessageEvent;
import com.alvodor.napster.NapsterMessageListener;
import com.alvodor.napster.NapsterSearchEvent;
import com.alvodor.napster.NapsterSearchListener;
import com.alvodor.napster.NapsterSearchResultMessage;
import com.alvodor.napster.NapsterSearchService;
import com.alvodor.napster.NapsterShareService;
import com.alvodor.napster.NapsterUserService;
import com.alvodor.napster.ShareFileValidator;
import com.alvodor.napster.SingleNapster;
import com.alvodor.net.AbstractFileHandler;
import com.alvodor.net.ConnectionEvent;
import com.alvodor.net.ConnectionFailedException;
import com.alvodor.net.ConnectionListener;
import com.alvodor.net.FileEvent;
import com.alvodor.net.ServerBusyException;
import com.alvodor.net.TransferVetoException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.UnknownHostException;

public class MultiNapsterTest {
    /** The data server; the system property multinapster.dataserver overrides it. */
    private static final String DATA_SERVER = System.getProperty("multinapster.dataserver", "203.0.113.10");
    private MultiNapsterContext multiContext;
    private NapsterFactory factory;
    private NapigatorHost[] hosts;
    private String username;
    private String password;

    public MultiNapsterTest(String username, String password) {
        this.username = username;
        this.password = password;
    }    

    public static void main(String[] args) {
        // Arguments after the third are ignored.
        if (args.length < 3) {
            System.out.println("Usage: MultiNapsterTest <username> <password> <method to run>");
            System.exit(1);
        }

        // setUp runs once before the chosen test, so every test shares the same multiContext and
        // factory.
        MultiNapsterTest test = new MultiNapsterTest(args[0], args[1]);
        test.setUp();
        try {
            // getMethod with no parameter types finds only a public method taking no arguments, so
            // setUp (protected) and the inner classes' methods cannot be picked. An exception
            // thrown inside the test arrives wrapped in InvocationTargetException, and only a
            // fixed message is printed, not its cause.
            test.getClass().getMethod(args[2], null).invoke(test, null);
        } catch (NoSuchMethodException e) {
            System.out.println("Specified method doesn't exist");
        } catch (IllegalAccessException e) {
            System.out.println("Illegal access to method");
        } catch (InvocationTargetException e) {
            System.out.println("Error when invoking method");
        }
    }
    
    protected void setUp() {
    	// create multinapster context with port 7000
    	multiContext = new MultiNapsterContext(7000);
        factory = new DefaultNapsterFactory();
        hosts = Napigator.getHosts();
    }

    /**
     * Tests browsing of a user's files
     */
    public void testBrowseDownloadService() {
        // create a multinapster
        MultiNapster napster = new MultiNapster(multiContext);
        napster.addMessageListener(new DefaultNapsterMessageListener());
        napster.addConnectionListener(new DefaultConnectionListener());

        // create a main server connection context and a data server context for use with multinapster
        NapsterContext context = new NapsterContext(username, password, true);
        // The two contexts differ only in the third constructor argument; the one passed as true
        // goes to connect without a host, the other to the explicit host and port.
        NapsterContext datacontext = new NapsterContext(username, password, false);

        try {
            SingleNapster msnapster = null;
            SingleNapster dsnapster = null;
            // Each connection is tried in its own try block, so a failed main-server login still
            // lets the data-server connection be tried, and the test continues with whatever
            // connected.
            try {
            	// connect the main server connection
            	msnapster = napster.connect(context);
            	// send the login message
            	msnapster.getUserService().login();
            } catch (Exception e) {
                System.out.println("Login error: " + e.getMessage());
            }
		
			try {
            	// connect the data server connection
            	dsnapster = napster.connect(datacontext, DATA_SERVER, 8888);
            	// send the login message
            	dsnapster.getUserService().login();
            } catch (Exception e) {
                System.out.println("Login error: " + e.getMessage());
            }
            		
            // delay the application execution long enough for add nick login file msg's to complete (server processing)
            Thread.currentThread().sleep(3000);

            // browse a user's files and listen for browse results.  Then download some of the files received
            NapsterBrowseService browSrv = napster.getBrowseService();
            // add our listener to handle the results we receive
            browSrv.addBrowseListener(new BrowseDownloadListener(napster));
            // send the browse message
            browSrv.browseFiles("sampleuser");

            // sleep the main thread so we can listen to browse results asynch
            Thread.currentThread().sleep(30000);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The disconnect runs only after the final sleep, so that sleep is the whole window
            // for asynchronous results and transfers; anything arriving later is lost.
            napster.disconnect();
        }
    
    }
    
    /**
     * Tests direct download of a peer server
     */
    public void testDirectDownload() {
        // create a multinapster
        MultiNapster napster = new MultiNapster(multiContext);
        napster.addMessageListener(new DefaultNapsterMessageListener());
        napster.addConnectionListener(new DefaultConnectionListener());

        // create a main server connection context and a data server context for use with multinapster
        NapsterContext context = new NapsterContext(username, password, true);
        NapsterContext datacontext = new NapsterContext(username, password, false);

        try {
            SingleNapster msnapster = null;
            SingleNapster dsnapster = null;
            try {
            	// connect the main server connection
            	msnapster = napster.connect(context);
            	// send the login message
            	msnapster.getUserService().login();
            } catch (Exception e) {
                System.out.println("Login error: " + e.getMessage());
            }
            
			try {
            	// connect the data server connection
            	dsnapster = napster.connect(datacontext, DATA_SERVER, 8888);
            	// send the login message
            	dsnapster.getUserService().login();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            // delay the application execution long enough for add nick login file msg's to complete (server processing)
            Thread.currentThread().sleep(300);

            // direct download to a peer server and listen for search results.  Then download the file received
            NapsterSearchService searchSrv = napster.getSearchService();
            // add our Search to print the results we receive
            searchSrv.addSearchListener(new DirectDownloadSearchListener(napster));
            // send the search message
            searchSrv.search("britney", 1);

            // sleep the main thread so we can listen to search results asynch
            Thread.currentThread().sleep(10000);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            napster.disconnect();
        }
    }


    /**
     * Tests sharing of a file
     */
    public void testFileSharingService() {
        // create a multinapster
        MultiNapster napster = new MultiNapster(multiContext);
        napster.addMessageListener(new DefaultNapsterMessageListener());
        napster.addConnectionListener(new DefaultConnectionListener());

        // create a main server connection context and a data server context for use with multinapster
        NapsterContext context = new NapsterContext(username, password, true);
        NapsterContext datacontext = new NapsterContext(username, password, false);

        // set up the sharing information
        NapsterShareService shareSrv = napster.getShareService();
		// The validator is set before any connection is made, so it is already in place when a
		// peer first asks for a file.
		shareSrv.setShareFileValidator(new ShareFileValidator() {
			public boolean isFileShared(String filehash, String filename) {
				// The comparison is exact and case-sensitive, and the string must match the path
				// passed to shareFile below character for character, or every request for the
				// shared file is refused.
				if (filename.equals("z:\\generic-master.mp3")) {
					return true;
				} else {
					System.out.println("file not shared: " + filename);
					return false;
				}
			}
		});

        try {
            SingleNapster msnapster = null;
            SingleNapster dsnapster = null;
            try {
            	// connect the main server connection
            	msnapster = napster.connect(context);
            	// send the login message
            	msnapster.getUserService().login();
            } catch (Exception e) {
                System.out.println("Login error: " + e.getMessage());
            }
		
			try {
            	// connect the data server connection
            	dsnapster = napster.connect(datacontext, DATA_SERVER, 8888);
            	// send the login message
            	dsnapster.getUserService().login();
            } catch (Exception e) {
                System.out.println("Login error: " + e.getMessage());
            }
            
            // delay the application execution long enough for add nick login file msg's to complete (server processing)
            Thread.currentThread().sleep(3000);

            // The listeners are added before shareFile so that events from a transfer that starts
            // at once are not missed.
            shareSrv.addConnectionListener(new NapsterDownloadConnectionListener());
            shareSrv.addFileListener(new NapsterFileTransferListener());
            shareSrv.shareFile("z:\\generic-master.mp3", "661b8907f53ac55e9c3e82bb28ed8eb1-2622693", 3256320, "128", "44100", 320);
            // sleep the main thread so we can listen to transfer events asynch
            Thread.currentThread().sleep(30000);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            napster.disconnect();
        }
    }

    /**
     * Tests download of a peer server through an outgoing connection (firewalled system)
     */
    public void testFirewalledDownload() {
        // create a multinapster
        MultiNapster napster = new MultiNapster(multiContext);
        napster.addMessageListener(new DefaultNapsterMessageListener());
        napster.addConnectionListener(new DefaultConnectionListener());

        // create a main server connection context and a data server context for use with multinapster
        NapsterContext context = new NapsterContext(username, password, true);
        NapsterContext datacontext = new NapsterContext(username, password, false);

        try {
            SingleNapster msnapster = null;
            SingleNapster dsnapster = null;
            try {
            	// connect the main server connection
            	msnapster = napster.connect(context);
            	// send the login message
            	msnapster.getUserService().login();
            } catch (Exception e) {
                System.out.println("Login error: " + e.getMessage());
            }
		
			try {
            	// connect the data server connection
            	dsnapster = napster.connect(datacontext, DATA_SERVER, 8888);
            	// send the login message
            	dsnapster.getUserService().login();
            } catch (Exception e) {
                System.out.println("Login error: " + e.getMessage());
            }
            		
            // delay the application execution long enough for add nick login file msg's to complete (server processing)
            Thread.currentThread().sleep(3000);

            // download from a peer server through the firewall and listen for search results.  Then download the file received
            NapsterSearchService searchSrv = napster.getSearchService();
            // add our Search to print the results we receive
            searchSrv.addSearchListener(new FirewalledDownloadSearchListener(napster));
            // send the search message
            searchSrv.search("britney", 1);

            // sleep the main thread so we can listen to search results asynch
            Thread.currentThread().sleep(30000);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            napster.disconnect();
        }
    }

    /**
     * Tests the functionality of setting up a new nick
     */
    public void testNewUserLogin() {
        // create a new main server connection context to connect to the server with
        NapsterContext context = new NapsterContext(username, password, false);
        // create our SingleNapster to that specified server
        SingleNapster napster = new SingleNapster(context);
        napster.addMessageListener(new DefaultNapsterMessageListener());
        napster.addConnectionListener(new DefaultConnectionListener());

        try {
            // connect
            napster.connect(DATA_SERVER, 8888);

            // check if nick exists
            int status = napster.getUserService().checkNick(context.getNick());
            // The check only prints a message; newUserLogin is attempted below whatever status
            // comes back.
            if (status != NapsterUserService.NICK_FREE) {
                System.out.println("nick exists");
            }

            // create new nick
            status = napster.getUserService().newUserLogin(context.getNick(), context.getPassword(), "anon@mail.example");
            if (status != NapsterUserService.SUCCESS) {
                System.out.println("new user not created: " + NapsterUserService.statusString(status));
            }
        } catch (ServerBusyException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (ConnectionFailedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SendMessageFailedException e) {
            e.printStackTrace();
        } finally {
            napster.disconnect();
        }
    }

    /**
     * Tests the functionality of a Napster Search
     */
    public void testSearchService() {
        // create a multinapster
        MultiNapster napster = new MultiNapster(multiContext);
        napster.addMessageListener(new DefaultNapsterMessageListener());
        napster.addConnectionListener(new DefaultConnectionListener());

        // create a main server connection context and a data server context for use with multinapster
        NapsterContext context = new NapsterContext(username, password, true);
        NapsterContext datacontext = new NapsterContext(username, password, false);

        try {
            SingleNapster msnapster = null;
            SingleNapster dsnapster = null;
            try {
            	// connect the main server connection
            	msnapster = napster.connect(context);
            	// send the login message
            	msnapster.getUserService().login();
            } catch (Exception e) {
                System.out.println("Login error: " + e.getMessage());
            }
		
			try {
            	// connect the data server connection
            	dsnapster = napster.connect(datacontext, DATA_SERVER, 8888);
            	// send the login message
            	dsnapster.getUserService().login();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // delay the application execution long enough for add nick login file msg's to complete (server processing)
            Thread.currentThread().sleep(300);

            // The listener is held in a local variable so its count can be read once the wait is
            // over.
            NapsterTestSearchListener listener = new NapsterTestSearchListener();
            NapsterSearchService searchSrv = napster.getSearchService();
            // add our Search to print the results we receive
            searchSrv.addSearchListener(listener);

            // search for a song called "depeche"
            searchSrv.search("depeche", 5);

            // sleep the main thread so we can listen to search results asynch
            Thread.currentThread().sleep(5000);

            // Only results received during the 5-second sleep are counted; a count of zero may
            // mean a slow server rather than no matches.
            if (listener.getCount() <= 0) {
                System.out.println("No Results!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            napster.disconnect();
        }
    }

    class NapsterTestSearchListener implements NapsterSearchListener {
        private int tally = 0;
        public NapsterTestSearchListener() {}

        public int getCount() {
            return tally;
        }

        public void searchFinished(NapsterSearchEvent e) {
            System.out.println("Search finished with total: " + tally);
        }

        /**
         * Only the number of results is kept, not their content.
         */
        public void searchResultReceived(NapsterSearchEvent e) {
            tally++;
        }
    }

    class NapsterDownloadConnectionListener implements ConnectionListener {
        public void connectionStarting(ConnectionEvent e) {
            System.out.println("Download Connection starting for " + e.getConnectionModel());
        }

        public void connectionEstablished(ConnectionEvent e) {
            System.out.println("Download Connection established to " + e.getConnectionModel());
        }

        public void connectionClosed(ConnectionEvent e) {
            if (e.getStatus() == ConnectionEvent.ERRORED) {
                System.out.println("Download Connection Errored: " + e.getErrorMessage());
            } else {
                System.out.println("Download Connection closed: " + e.getConnectionModel());
            }
        }
    }


    class NapsterFileTransferListener implements NapsterFileListener {
        public NapsterFileTransferListener() {
        }

        public void fileInfoChanged(AbstractFileHandler fileHandler, FileEvent e) {
        	System.out.println("File Info Changed: filename=" + e.getFilename() + ",filesize=" + e.getFilesize() + ",save location=" + e.getSaveLocation());
        }

        public void fileTransferQueued(AbstractFileHandler fileHandler, FileEvent e) {
            System.out.println("File transfer queued: " + e.getFilename());
        }

        /**
         * Every transfer that uses this listener unchanged saves to the same test.mp3 in the
         * working directory.
         */
        public void fileTransferStarting(AbstractFileHandler fileHandler, FileEvent e) throws TransferVetoException {
            System.out.println("File transfer starting");
            // Any existing file is deleted after the save location is set, so each transfer starts
            // without an old test.mp3 on disk; a file from an earlier transfer is lost.
            e.getFileModel().setSaveLocation("test.mp3");
            File file = new File("test.mp3");
            if (file.exists()) {
                file.delete();
            }
        }

        public void filesizeChanged(AbstractFileHandler fileHandler, FileEvent e, long currentBytes) {
            // print with a trailing carriage return redraws the same console line on each update;
            // the trailing spaces cover characters left over from a longer previous line.
            System.out.print("KBPS: " + e.getFileModel().getTransferKBPS() + ", ETA: " + e.getFileModel().getTimeLeft() + ", Downloading " + currentBytes + " / " + e.getFilesize() + "             \r");
        }

        public void fileTransferFinished(AbstractFileHandler fileHandler, FileEvent e) {
            if (e.getStatus() == FileEvent.ERRORED) {
                System.out.println("File Transfer Errored: " + e.getErrorMessage());
            } else {
                System.out.println("File Transfer finished with code: " + e.getStatus());
            }
        }
    }


    /**
     * Used on every napster in these tests; it only prints, so connection failures show up as
     * console output, not as exceptions.
     */
    class DefaultConnectionListener implements ConnectionListener {
        public void connectionStarting(ConnectionEvent e) {
            System.out.println("Connection starting: " + e.getConnectionModel());
        }

        public void connectionEstablished(ConnectionEvent e) {
            System.out.println("Connection established: " + e.getConnectionModel());
        }

        public void connectionClosed(ConnectionEvent e) {
            System.out.println("Connection closed: " + e.getConnectionModel());
        }
    }

    class DefaultNapsterMessageListener implements NapsterMessageListener {
        public void messageReceived(NapsterMessageEvent e) {
            System.out.println("Received: " + e.getMessage());
        }
    }


    class DirectDownloadSearchListener implements NapsterSearchListener {
        private MultiNapster mnapster;

        public DirectDownloadSearchListener(MultiNapster mnapster) {
            this.mnapster = mnapster;
        }

        public void searchFinished(NapsterSearchEvent evt) {
        }

        public void searchResultReceived(NapsterSearchEvent evt) {
            NapsterSearchResultMessage msg = evt.getMessage();
            System.out.println("Search Result: " + msg.getMessage());
            try {
                // A download is requested for every result as it arrives. The file model uses the
                // connection that delivered the result and that connection's own nick as the local
                // side.
                mnapster.getDownloadService().getFile(new NapsterFileModel(evt.getNapster(), evt.getNapster().getContext().getNick(),
                        msg.getNick(), msg.getFilename(), null),
                        new NapsterDownloadConnectionListener(), new NapsterFileTransferListener(), null);
            } catch (SendMessageFailedException e) {
                // A failed send is only printed, so later results still start their own downloads.
                e.printStackTrace();
            }
        }
    }

    class FirewalledDownloadSearchListener implements NapsterSearchListener {
        private MultiNapster mnapster;

        public FirewalledDownloadSearchListener(MultiNapster mnapster) {
            this.mnapster = mnapster;
        }

        public void searchFinished(NapsterSearchEvent evt) {
        }

        public void searchResultReceived(NapsterSearchEvent evt) {
            NapsterSearchResultMessage msg = evt.getMessage();
            System.out.println("Search Result( " + evt.getNapster().getConnectionModel() + "): " + msg.getMessage());
            try {
                // Same as the direct download, except that the request goes through
                // getFileThroughFirewall, which the file's own comment describes as using an
                // outgoing connection.
                mnapster.getDownloadService().getFileThroughFirewall(new NapsterFileModel(evt.getNapster(), evt.getNapster().getContext().getNick(),
                        msg.getNick(), msg.getFilename(), null), new NapsterDownloadConnectionListener(),
                        new NapsterFileTransferListener(), null);
            } catch (SendMessageFailedException e) {
                e.printStackTrace();
            }
        }
    }

    class BrowseDownloadListener implements NapsterBrowseListener {
    	int count = 0;
    	/**
    	 * Both arrays hold three entries to match the window of results 3 to 5 kept by
    	 * browseResultReceived; a slot stays null until its result arrives.
    	 */
    	String[] nicks = new String[3], files = new String[3];
    	MultiNapster mnapster;
    	
        public BrowseDownloadListener(MultiNapster mnapster) {
            this.mnapster = mnapster;
        }

        public void browseFinished(NapsterBrowseEvent evt) {
        	System.out.println("Browsing finished");
        	// With fewer than six results nothing is downloaded. The three requests are sent in
        	// slot order, and a failed send is printed here, so any requests after the failing
        	// one are never sent.
        	try {
				// all three slots are filled once results 3 to 5 have been received
				if (count >= 6) {
					System.out.println("nick file: " + nicks[0] + " " + files[0]);
					mnapster.getDownloadService().getFile(new NapsterFileModel(evt.getNapster(), evt.getNapster().getContext().getNick(),
			                nicks[0], files[0], null), 
					        new NapsterDownloadConnectionListener(),
							new NapsterFileTransferListener() {
						        // Each of the three downloads overrides the save location with its
						        // own file name (test.mp3, test2.mp3, test3.mp3), so the parallel
						        // transfers never write to one file.
						        public void fileTransferStarting(AbstractFileHandler fileHandler, FileEvent e) throws TransferVetoException {
						            System.out.println("File transfer starting");
						            e.getFileModel().setSaveLocation("test.mp3");
						            File file = new File("test.mp3");
						            if (file.exists()) {
						                file.delete();
						            }
						        }
							}, null);
					System.out.println("nick file: " + nicks[1] + " " + files[1]);
					mnapster.getDownloadService().getFile(new NapsterFileModel(evt.getNapster(), evt.getNapster().getContext().getNick(),
			                nicks[1], files[1], null), 
					        new NapsterDownloadConnectionListener(),
							new NapsterFileTransferListener() {
								public void fileTransferStarting(AbstractFileHandler fileHandler, FileEvent e) throws TransferVetoException {
						            System.out.println("File transfer starting");
						            e.getFileModel().setSaveLocation("test2.mp3");
						            File file = new File("test2.mp3");
						            if (file.exists()) {
						                file.delete();
						            }
						        }
							}, null);
					System.out.println("nick file: " + nicks[2] + " " + files[2]);
					mnapster.getDownloadService().getFile(new NapsterFileModel(evt.getNapster(), evt.getNapster().getContext().getNick(),
			                nicks[2], files[2], null), 
					        new NapsterDownloadConnectionListener(),
							new NapsterFileTransferListener() {
							    public void fileTransferStarting(AbstractFileHandler fileHandler, FileEvent e) throws TransferVetoException {
						            System.out.println("File transfer starting");
						            e.getFileModel().setSaveLocation("test3.mp3");
						            File file = new File("test3.mp3");
						            if (file.exists()) {
						                file.delete();
						            }
						        }
							}, null);
				}
			} catch (SendMessageFailedException e) {
				e.printStackTrace();
			}
        }

        public void browseResultReceived(NapsterBrowseEvent evt) {
            NapsterBrowseResultMessage msg = evt.getMessage();
            // Results are counted from zero, so the first three (count 0 to 2) are skipped and
            // only the fourth to sixth are kept; count - 3 maps them to slots 0, 1 and 2, and the
            // upper bound keeps the index inside the three-slot arrays while count goes on rising.
            if (count > 2 && count < 6) {
            	System.out.println("received results: " + msg.getNick() + "," + msg.getFilename() + "," + msg.getBitrate() + "," + msg.getMusicLength());
            	nicks[count - 3] = msg.getNick();
            	files[count - 3] = msg.getFilename();
            }
            count++;
        }
    }



}
