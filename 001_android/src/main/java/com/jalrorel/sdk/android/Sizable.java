package com.jalrorel.sdk.android;

public interface Sizable {
	public void setSize(int w, int h);
}
