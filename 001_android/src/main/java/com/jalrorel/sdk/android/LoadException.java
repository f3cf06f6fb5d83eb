/*
 * Checked exception for load failures, with or without a message.
 */
package com.jalrorel.sdk.android;

public class LoadException extends Exception {
	public LoadException() {
	}

	public LoadException(String msg) {
		super(msg);
	}
}
