package com.alvodor.napster;

import com.alvodor.net.AbstractFileHandler;
import com.alvodor.net.ConnectionModel;
import com.alvodor.util.IOUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.Socket;

/**
 * One napster transfer on a data port: an upload or a download, over a GET
 * (the downloader connects) or a SEND (the uploader connects).
 */
public class NapsterFileHandler extends AbstractFileHandler {

	private boolean upload;
	private boolean accepted;
	/** The offset a GET asked for, or the size a SEND announced. */
	private long number;

	/**
	 * @param model  the file
	 * @param upload  true to upload the file, false to download it
	 */
	NapsterFileHandler(NapsterFileModel model, boolean upload) {
		super(model);
		this.upload = upload;
	}

	/**
	 * Connects to the peer's data port and runs the transfer on a thread of its own.
	 */
	void start(ConnectionModel peer) {
		this.peer = peer;
		new Thread(this).start();
	}

	/**
	 * Runs the transfer over a socket the peer opened, whose request has been read.
	 * @param number  the offset a GET asked for, or the size a SEND announced
	 */
	void run(Socket socket, long number) {
		this.socket = socket;
		this.number = number;
		this.accepted = true;
		run();
	}

	protected void transfer(PushbackInputStream in, OutputStream out) throws Exception {
		NapsterFileModel m = (NapsterFileModel) model;
		if (!accepted) {
			if (in.read() != '1') {
				throw new IOException("no greeting from " + peer);
			}
			write(out, upload ? "SEND" : "GET");
		}
		if (upload) {
			File file = new File(m.getFilename());
			m.setFilesize(file.length());
			if (!accepted) {
				write(out, m.getOwnNick() + " \"" + m.getFilename() + "\" " + file.length());
				number = Long.parseLong(readText(in).trim());
			}
			announce();
			InputStream fin = new FileInputStream(file);
			try {
				fin.skip(number);
				if (accepted) {
					write(out, String.valueOf(file.length()));
				}
				copy(fin, out, file.length() - number);
			} finally {
				IOUtil.closeStream(fin);
			}
		} else {
			if (!accepted) {
				write(out, m.getOwnNick() + " \"" + m.getFilename() + "\" 0");
				number = readNumber(in);
			}
			m.setFilesize(number);
			announce();
			OutputStream fout = new FileOutputStream(m.getSaveLocation());
			try {
				if (accepted) {
					write(out, "0");
				}
				copy(in, fout, number);
			} finally {
				IOUtil.closeStream(fout);
			}
		}
	}

	/**
	 * Reads the ASCII digits of a number that the data follows directly; data
	 * that starts with a digit cannot be told from the number (music files
	 * start with a tag or a frame header).
	 */
	private static long readNumber(PushbackInputStream in) throws IOException {
		long n = 0;
		int digits = 0;
		int c;
		while ((c = in.read()) >= '0' && c <= '9') {
			n = n * 10 + c - '0';
			digits++;
		}
		if (c >= 0) {
			in.unread(c);
		}
		if (digits == 0) {
			throw new IOException("no file size from the uploader");
		}
		return n;
	}

	/**
	 * Reads what the peer sent in one piece, such as a request.
	 */
	static String readText(InputStream in) throws IOException {
		byte[] b = new byte[1024];
		int n = in.read(b);
		if (n < 0) {
			throw new IOException("connection closed by the peer");
		}
		return new String(b, 0, n, "ISO-8859-1");
	}

	static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes("ISO-8859-1"));
		out.flush();
	}

	/**
	 * @param ip  an address as napster sends it: the decimal of its octets, least significant first
	 * @return the address, dotted
	 */
	static String address(String ip) {
		long n = Long.parseLong(ip);
		return (n & 255) + "." + (n >> 8 & 255) + "." + (n >> 16 & 255) + "." + (n >> 24 & 255);
	}
}
