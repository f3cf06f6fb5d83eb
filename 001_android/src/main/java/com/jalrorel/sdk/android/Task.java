package com.jalrorel.sdk.android;

/**
 * Basic processing step.
 */
public interface Task {
	public boolean execute();

	public boolean isAsync();
}
