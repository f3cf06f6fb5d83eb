package com.jalrorel.sdk.android;

import java.net.URLConnection;

final class UrlConnectionAdapter implements Connection {
	final URLConnection connection;

	UrlConnectionAdapter(URLConnection connection) {
		this.connection = connection;
	}
}
