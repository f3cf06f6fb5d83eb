package com.jalrorel.sdk.android;

/** the running MIDlet */
final class SdkContext {

	static AppBase owner = null;
}
