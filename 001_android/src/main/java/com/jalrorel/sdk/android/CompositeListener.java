package com.jalrorel.sdk.android;

public interface CompositeListener extends ServiceListener, UiListener {
	// combines both listener interfaces
}
