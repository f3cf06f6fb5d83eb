package com.jalrorel.sdk.android;

/** Empty MIDlet standing in as the owner while a Midlet runs the application. */
final class GameState extends AppBase {

	protected void start() {
	}

	protected void recover(boolean flag) {
	}

	protected void resume() {
	}
}
