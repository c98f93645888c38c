package com.alvodor.napster;

import com.alvodor.util.IOUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the list of napster servers from the host-list server over HTTP.
 */
public class Napigator {

	/** The address of the host list; the system property napigator.url overrides it. */
	public static final String URL = "http://www.napigator.com/servers/";

	/**
	 * @return the servers of the list, one a line, or null if it cannot be read
	 */
	public static NapigatorHost[] getHosts() {
		ArrayList hosts = new ArrayList();
		InputStream in = null;
		try {
			in = new URL(System.getProperty("napigator.url", URL)).openStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				String[] fields = line.trim().split(" +", 7);
				if (fields.length == 7) {
					hosts.add(new NapigatorHost(fields));
				}
			}
		} catch (IOException e) {
			return null;
		} finally {
			IOUtil.closeStream(in);
		}
		return (NapigatorHost[]) hosts.toArray(new NapigatorHost[hosts.size()]);
	}
}
