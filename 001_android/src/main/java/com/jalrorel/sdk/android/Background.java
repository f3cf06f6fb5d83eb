package com.jalrorel.sdk.android;

/** Receives the commands of a screen (J2ME CommandListener). */
public interface Background {
	public void onCommand(Command command, Component screen);
}
