/*
 * Opens a connection for a URL string, wrapping it in an HTTP adapter for HTTP URL connections and
 * in a generic adapter otherwise. Addresses that start with the sms scheme return null instead of
 * a connection.
 */
package com.jalrorel.sdk.android;

import android.os.Build;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class ConnectionFactory {
	private static String scheme = "sms://";

	public static Connection openConnection(String url) throws IOException {
		return openConnection(url, 3);
	}

	public static Connection openConnection(String url, int mode)
			throws IOException {
		// A null URL or a mode other than 1, 2 or 3 is rejected before any parsing or network
		// work.
		if (url == null
				|| (mode != 1 && mode != 3 && mode != 2)) {
			throw new IllegalArgumentException();
		}

		Connection conn = null;

		if (url.startsWith(scheme)) {
			// sms addresses get no connection
		} else {
			URL androidUrl = null;

			URLConnection urlConn = null;
			try {
				androidUrl = new URL(url);
			} catch (MalformedURLException mue) {
				// A malformed URL is reported as TransferException rather than
				// MalformedURLException.
				throw new TransferException();
			}

			urlConn = androidUrl.openConnection();
			urlConn.setUseCaches(false);
			// Mode sets the flags only below API 14: 1 or 3 enable input, and 2 or 3 enable
			// output. Newer releases keep the URLConnection defaults.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				urlConn.setDoInput(mode == 1 || mode == 3);
				urlConn.setDoOutput(mode == 2 || mode == 3);
			}

			if (urlConn instanceof HttpURLConnection) {
				conn = new HttpConnectionAdapter((HttpURLConnection) urlConn);
			} else if (urlConn instanceof URLConnection) {
				conn = new UrlConnectionAdapter(urlConn);
			}
		}

		return conn;
	}
}
