package com.jalrorel.sdk.android;

/** First start of the application: default settings and the first-start event. */
public final class LaunchTracker {

	public static void track(String name) {
		if (KeyBlocker.getOwner() == null) {
			KeyBlocker.open(false);
		}
		Analytics.trackAppStart();
	}
}
