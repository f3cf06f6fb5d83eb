package com.jalrorel.sdk.android;

/** Handle of a request put on screen by a Bridge; dispose() takes it down. */
public interface Action {
	public void dispose();
}
