/*
 * Fetches text over HTTP line by line, joining the lines without separators. It can stop early
 * once a line containing a given token has been read; that line is included. Spaces in the address
 * are encoded as %20 before connecting. Any failure while opening yields null, which
 * ReadStringFromUrl turns into an IOException, and the reader is closed however reading ends.
 */
package com.obsavan.fifa14tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Downloader {

	public static String ReadStringFromUrl(String address, String stopReadingToken) throws MalformedURLException,
			IOException {

		String text = "";
		StringBuilder responseText = new StringBuilder();

		BufferedReader in = getBufferedReaderFromUrl(address);

		if (in == null)
			throw new IOException();

		try {
			do {
				text = in.readLine();
				if (text != null) {
					responseText.append(text);
					// Do we have the token? Stop reading if so
					if (stopReadingToken != null && text.indexOf(stopReadingToken) != -1)
						break;
				}
			} while (text != null);
		} finally {
			in.close();
		}

		return responseText.toString();
	}

	public static BufferedReader getBufferedReaderFromUrl(String address) {
		try {
			URL url = new URL(address.replace(" ", "%20"));
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			InputStream in = urlConnection.getInputStream();
			return new BufferedReader(new InputStreamReader(in));
		} catch (Exception ex) {
			return null;
		}
	}

}
