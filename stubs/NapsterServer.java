// A stand-in for the Napster index servers, their search server (redirector) and the
// Napigator host list, used by the tests and the README runs. It is not part of the library.
package stubs;

import java.io.*;
import java.net.*;
import java.util.*;

/**
 * Minimal Napster index server. Users live only in memory; every answer is computed
 * from what the clients sent.
 */
public class NapsterServer {
	private static final ArrayList servers = new ArrayList();
	private static int limit;

	private final int port;
	/** nick -> {password, email or null} */
	private final HashMap registered = new HashMap();
	/** nick -> Session, in login order */
	private final LinkedHashMap online = new LinkedHashMap();

	private NapsterServer(int port) {
		this.port = port;
	}

	/** One client connection of an index server. */
	private static class Session {
		final OutputStream out;
		final long ip;
		String nick, dataPort, link;
		final ArrayList shares = new ArrayList();
		final ArrayList hotlist = new ArrayList();

		Session(Socket s) throws IOException {
			out = s.getOutputStream();
			byte[] o = ((InetSocketAddress) s.getRemoteSocketAddress()).getAddress().getAddress();
			ip = (o[0] & 255) | (o[1] & 255) << 8 | (o[2] & 255) << 16 | (long) (o[3] & 255) << 24;
		}

		/** Sends one message; a failed write is left to this client's own reader to notice. */
		synchronized void send(int type, String data) {
			try {
				byte[] d = data.getBytes("ISO-8859-1");
				out.write(new byte[] {(byte) d.length, (byte) (d.length >> 8), (byte) type, (byte) (type >> 8)});
				out.write(d);
				out.flush();
			} catch (IOException e) {
				// connection gone
			}
		}

		/** The share named exactly file, or null; a share is the list of its 6 fields. */
		ArrayList find(String file) {
			for (int i = 0; i < shares.size(); i++) {
				ArrayList sh = (ArrayList) shares.get(i);
				if (sh.get(0).equals(file)) {
					return sh;
				}
			}
			return null;
		}
	}

	/** Starts the servers: {@code <search-port> <hostlist-port> <user-limit> <server-port> ...}. */
	public static void main(String[] a) throws IOException, InterruptedException {
		limit = Integer.parseInt(a[2]);
		ServerSocket search = new ServerSocket(Integer.parseInt(a[0]));
		ServerSocket hosts = new ServerSocket(Integer.parseInt(a[1]));
		ServerSocket[] ss = new ServerSocket[a.length - 3];
		for (int i = 3; i < a.length; i++) {
			ss[i - 3] = new ServerSocket(Integer.parseInt(a[i]));
			servers.add(new NapsterServer(ss[i - 3].getLocalPort()));
		}
		Thread t = listen(search, null, 1);
		listen(hosts, null, 2);
		for (int i = 0; i < ss.length; i++) {
			listen(ss[i], (NapsterServer) servers.get(i), 0);
		}
		if (System.getProperty("stubs.inprocess") == null) {
			t.join();
		}
	}

	/** Starts the accept thread of one socket; kind 0: index server, 1: search server, 2: host list. */
	private static Thread listen(final ServerSocket ss, final NapsterServer srv, final int kind) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket s = ss.accept();
						Thread c = new Thread(new Runnable() {
							public void run() {
								try {
									if (kind == 0) {
										srv.serve(s);
									} else if (kind == 1) {
										redirect(s);
									} else {
										hostList(s);
									}
								} catch (IOException e) {
									// connection ended
								} finally {
									try {
										s.close();
									} catch (IOException e) {
										// ignore
									}
								}
							}
						});
						c.setDaemon(true);
						c.start();
					}
				} catch (IOException e) {
					System.out.println("NapsterServer: " + e);
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return t;
	}

	/** Search server: names the index server with the fewest online users, or busy. */
	private static void redirect(Socket s) throws IOException {
		NapsterServer best = null;
		int least = limit;
		for (int i = 0; i < servers.size(); i++) {
			NapsterServer srv = (NapsterServer) servers.get(i);
			synchronized (srv) {
				if (srv.online.size() < least) {
					least = srv.online.size();
					best = srv;
				}
			}
		}
		String answer = best == null ? "busy\n" : "127.0.0.1:" + best.port + "\n";
		s.getOutputStream().write(answer.getBytes("ISO-8859-1"));
		s.getOutputStream().flush();
	}

	/** Host list: answers an HTTP request with one line per index server. */
	private static void hostList(Socket s) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
		String line;
		while ((line = in.readLine()) != null && line.length() > 0) {
			// skip the request
		}
		StringBuffer b = new StringBuffer("HTTP/1.0 200 OK\r\nContent-Type: text/plain\r\n\r\n");
		for (int i = 0; i < servers.size(); i++) {
			NapsterServer srv = (NapsterServer) servers.get(i);
			int users, files = 0;
			long bytes = 0;
			synchronized (srv) {
				users = srv.online.size();
				for (Iterator it = srv.online.values().iterator(); it.hasNext();) {
					ArrayList shares = ((Session) it.next()).shares;
					files += shares.size();
					for (int j = 0; j < shares.size(); j++) {
						bytes += Long.parseLong((String) ((ArrayList) shares.get(j)).get(2));
					}
				}
			}
			long c = bytes * 100 / 1073741824L;
			b.append("127.0.0.1 " + srv.port + " Stand-in " + users + " " + files + " " + c / 100 + "."
					+ (c % 100 < 10 ? "0" : "") + c % 100 + " server-" + srv.port + "\n");
		}
		s.getOutputStream().write(b.toString().getBytes("ISO-8859-1"));
		s.getOutputStream().flush();
	}

	/** Reads the messages of one client until its connection ends. */
	private void serve(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		Session me = new Session(s);
		try {
			while (true) {
				int len = in.readUnsignedByte() | in.readUnsignedByte() << 8;
				int type = in.readUnsignedByte() | in.readUnsignedByte() << 8;
				byte[] b = new byte[len];
				in.readFully(b);
				String d = new String(b, "ISO-8859-1");
				System.out.println("[" + port + "] " + (me.nick == null ? "?" : me.nick) + " " + type + ": " + d);
				handle(me, type, d);
			}
		} finally {
			logout(me);
		}
	}

	/** Splits data into fields; a quoted field loses its quotes and may hold spaces. */
	private static ArrayList split(String d) {
		ArrayList f = new ArrayList();
		int i = 0;
		while (i < d.length()) {
			if (d.charAt(i) == ' ') {
				i++;
			} else if (d.charAt(i) == '"') {
				int e = d.indexOf('"', i + 1);
				e = e < 0 ? d.length() : e;
				f.add(d.substring(i + 1, e));
				i = e + 1;
			} else {
				int e = d.indexOf(' ', i);
				e = e < 0 ? d.length() : e;
				f.add(d.substring(i, e));
				i = e;
			}
		}
		return f;
	}

	private static String arg(ArrayList f, int i) {
		return i < f.size() ? (String) f.get(i) : "";
	}

	private static boolean valid(String nick) {
		for (int i = 0; i < nick.length(); i++) {
			if (nick.charAt(i) <= ' ' || nick.charAt(i) == 127) {
				return false;
			}
		}
		return nick.length() > 0;
	}

	/** A share as sent in 201 and 212: {@code "filename" md5 size bitrate frequency seconds}. */
	private static String shareText(ArrayList sh) {
		return "\"" + sh.get(0) + "\" " + sh.get(1) + " " + sh.get(2) + " " + sh.get(3) + " " + sh.get(4) + " " + sh.get(5);
	}

	private synchronized void handle(Session me, int type, String d) {
		ArrayList f = split(d);
		String nick = arg(f, 0), file = arg(f, 1);
		if (type == 7) {
			me.send(!valid(d) ? 10 : registered.containsKey(d) ? 9 : 8, d);
			return;
		}
		if (type == 2 || type == 6) {
			login(me, type, f);
			return;
		}
		if (me.nick == null) {
			me.send(0, "not logged in");
			return;
		}
		Session u = (Session) online.get(nick);
		ArrayList sh = u == null ? null : u.find(file);
		if (type == 100) {
			me.shares.add(f);
		} else if (type == 200) {
			search(me, f);
		} else if (type == 211) {
			for (int i = 0; u != null && i < u.shares.size(); i++) {
				me.send(212, nick + " " + shareText((ArrayList) u.shares.get(i)));
			}
			me.send(213, nick);
		} else if (type == 207 || type == 208) {
			if (!me.hotlist.contains(nick)) {
				me.hotlist.add(nick);
			}
			me.send(registered.containsKey(nick) ? 301 : 302, nick);
			if (u != null) {
				me.send(209, nick + " " + u.link);
			}
		} else if ((type == 203 || type == 500) && sh == null) {
			me.send(206, nick + " \"" + file + "\"");
		} else if (type == 203) {
			u.send(607, me.nick + " \"" + file + "\" " + me.link);
		} else if (type == 500) {
			u.send(501, me.nick + " " + me.ip + " " + me.dataPort + " \"" + file + "\" " + sh.get(1) + " " + me.link);
		} else if (type == 608 && u != null && me.find(file) != null) {
			u.send(204, me.nick + " " + me.ip + " " + me.dataPort + " \"" + file + "\" " + me.find(file).get(1) + " " + me.link);
		}
	}

	private void login(Session me, int type, ArrayList f) {
		String nick = arg(f, 0), pass = arg(f, 1);
		String[] reg = (String[]) registered.get(nick);
		String why = !valid(nick) ? "invalid nick" : online.size() >= limit ? "server is full"
				: online.containsKey(nick) ? "already logged in" : type == 6 && reg != null ? "nick already registered"
				: reg != null && !reg[0].equals(pass) ? "invalid password" : null;
		if (why != null) {
			me.send(0, why);
			return;
		}
		if (reg == null) {
			reg = new String[] {pass, type == 6 ? arg(f, 5) : null};
			registered.put(nick, reg);
		}
		me.nick = nick;
		me.dataPort = arg(f, 2);
		me.link = arg(f, 4);
		online.put(nick, me);
		me.send(3, reg[1] == null ? "anon@localhost" : reg[1]);
		tell(nick, 209, nick + " " + me.link);
	}

	/** Sends a message to every online user whose hotlist holds nick. */
	private void tell(String nick, int type, String data) {
		for (Iterator it = online.values().iterator(); it.hasNext();) {
			Session s = (Session) it.next();
			if (s.hotlist.contains(nick)) {
				s.send(type, data);
			}
		}
	}

	private void search(Session me, ArrayList f) {
		int c = f.indexOf("CONTAINS"), m = f.indexOf("MAX_RESULTS");
		String[] words = arg(f, c < 0 ? f.size() : c + 1).toLowerCase().split("\\s+");
		int n = m < 0 ? Integer.MAX_VALUE : Integer.parseInt(arg(f, m + 1));
		for (Iterator it = online.values().iterator(); it.hasNext() && n > 0;) {
			Session u = (Session) it.next();
			for (int i = 0; i < u.shares.size() && n > 0; i++) {
				ArrayList sh = (ArrayList) u.shares.get(i);
				String name = ((String) sh.get(0)).toLowerCase();
				boolean all = true;
				for (int j = 0; j < words.length; j++) {
					all &= name.indexOf(words[j]) >= 0;
				}
				if (all) {
					me.send(201, shareText(sh) + " " + u.nick + " " + u.ip + " " + u.link);
					n--;
				}
			}
		}
		me.send(202, "");
	}

	private synchronized void logout(Session me) {
		if (me.nick != null && online.get(me.nick) == me) {
			online.remove(me.nick);
			tell(me.nick, 210, me.nick);
		}
	}
}
