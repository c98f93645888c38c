package com.alvodor.gnutella;

import com.alvodor.common.SendMessageFailedException;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Applies the gnutella 0.4 routing rules: requests seen before are dropped,
 * pings and queries are answered and forwarded, pongs and query hits go back
 * the way their request came, pushes go the way the servent's query hits
 * came, and the replies to our own messages reach the listeners.
 */
public class MessageRouterController {

	/** Marks the requests that are our own in the routing table. */
	private static final Object OWN = new Object();

	private GnutellaContext context;
	private ConnectionList conlist;
	/** Request key (id and function) to the connection it came from, or OWN. */
	private HashMap routes = new HashMap();
	/** Servent id to the connection its query hits came from. */
	private HashMap pushRoutes = new HashMap();

	/**
	 * Constructs a controller.
	 * @param context  this servent's context
	 * @param conlist  the connections to route over
	 */
	public MessageRouterController(GnutellaContext context, ConnectionList conlist) {
		this.context = context;
		this.conlist = conlist;
	}

	/**
	 * Records a message as our own, so that its replies reach the listeners.
	 * @param msg  the message we send
	 */
	public synchronized void addToOwnMsg(GnutellaMessage msg) {
		routes.put(key(msg.getHeader().getMessageId(), msg.getHeader().getFunction()), OWN);
	}

	/**
	 * Answers a ping with a pong and forwards it.
	 * @return true if the ping is new
	 */
	public boolean routeInit(GnutellaConnection c, MsgInit msg) {
		if (!isNew(c, msg)) {
			return false;
		}
		ShareFileController share = context.getFactory().getShareFileController();
		reply(c, new MsgInitResponse(new GnutellaMessageHeader(msg.getHeader().getMessageId(), GnutellaMessageHeader.PONG),
				context.getPort(), context.getAddress(), share.getFileCount(), share.getTotalSize()));
		forward(c, msg);
		return true;
	}

	/**
	 * Answers a query with a query hit for the shared files that match, and
	 * forwards it.
	 * @return true if the query is new
	 */
	public boolean routeQuery(GnutellaConnection c, MsgQuery msg) {
		if (!isNew(c, msg)) {
			return false;
		}
		ShareFileController share = context.getFactory().getShareFileController();
		Collection files = share.getFiles(msg.getSearchString());
		if (files != null && !files.isEmpty()) {
			MsgQueryResponse hit = new MsgQueryResponse(new GnutellaMessageHeader(msg.getHeader().getMessageId(), GnutellaMessageHeader.QUERY_HIT),
					context.getPort(), context.getAddress(), 0, context.getServentId());
			for (Iterator i = files.iterator(); i.hasNext();) {
				int index = ((Integer) i.next()).intValue();
				hit.addHit(index, (int) new File(share.getFilePath(index)).length(), share.getFilename(index));
			}
			reply(c, hit);
		}
		forward(c, msg);
		return true;
	}

	/**
	 * Sends a pong back the way its ping came.
	 * @return true if the ping was our own
	 */
	public boolean routeInitResponse(GnutellaConnection c, MsgInitResponse msg) {
		return routeBack(msg, GnutellaMessageHeader.PING);
	}

	/**
	 * Sends a query hit back the way its query came, and remembers where its
	 * servent is for pushes.
	 * @return true if the query was our own
	 */
	public boolean routeQueryResponse(GnutellaConnection c, MsgQueryResponse msg) {
		synchronized (this) {
			pushRoutes.put(key(msg.getServentId(), GnutellaMessageHeader.PUSH), c);
		}
		return routeBack(msg, GnutellaMessageHeader.QUERY);
	}

	/**
	 * Sends a push towards its servent.
	 * @return true if the push is new and meant for this servent
	 */
	public boolean routePush(GnutellaConnection c, MsgPushRequest msg) {
		if (!isNew(c, msg)) {
			return false;
		}
		if (Arrays.equals(msg.getServentId(), context.getServentId())) {
			return true;
		}
		GnutellaConnection to;
		synchronized (this) {
			to = (GnutellaConnection) pushRoutes.get(key(msg.getServentId(), GnutellaMessageHeader.PUSH));
		}
		if (to != null && msg.getHeader().forward()) {
			reply(to, msg);
		}
		return false;
	}

	private boolean routeBack(GnutellaMessage msg, int requestFunction) {
		Object to;
		synchronized (this) {
			to = routes.get(key(msg.getHeader().getMessageId(), requestFunction));
		}
		if (to == OWN) {
			return true;
		}
		if (to != null && msg.getHeader().forward()) {
			reply((GnutellaConnection) to, msg);
		}
		return false;
	}

	/**
	 * Records where a request came from.
	 * @return false if its id and function were seen before
	 */
	private synchronized boolean isNew(GnutellaConnection c, GnutellaMessage msg) {
		String key = key(msg.getHeader().getMessageId(), msg.getHeader().getFunction());
		if (routes.containsKey(key)) {
			return false;
		}
		routes.put(key, c);
		return true;
	}

	private void forward(GnutellaConnection c, GnutellaMessage msg) {
		if (msg.getHeader().forward()) {
			conlist.sendAllExcept(msg, c);
		}
	}

	private void reply(GnutellaConnection c, GnutellaMessage msg) {
		try {
			c.send(msg);
		} catch (SendMessageFailedException e) {
			// the connection has closed; the message is dropped
		}
	}

	private static String key(byte[] id, int function) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < id.length; i++) {
			b.append((char) (id[i] & 0xff));
		}
		return b.append((char) function).toString();
	}
}
