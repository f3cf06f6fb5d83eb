package com.jalrorel.sdk.android;

import java.net.HttpURLConnection;

final class HttpConnectionAdapter implements Connection {
	final HttpURLConnection connection;

	HttpConnectionAdapter(HttpURLConnection connection) {
		this.connection = connection;
	}
}
