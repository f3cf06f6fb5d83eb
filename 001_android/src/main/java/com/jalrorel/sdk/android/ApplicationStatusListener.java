package com.jalrorel.sdk.android;

public interface ApplicationStatusListener {

	void applicationResumed();

	void applicationPaused();
}
