package com.jalrorel.sdk.android;

/** One SMS is sent at a time. */
final class SmsGate {
	static final Object lock = new Object();
}
