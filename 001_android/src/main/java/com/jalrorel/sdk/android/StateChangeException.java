package com.jalrorel.sdk.android;

/** MIDletStateChangeException */
public class StateChangeException extends RuntimeException {

	public StateChangeException() {
	}

	public StateChangeException(String message) {
		super(message);
	}
}
