/*
 * Callback that is handed a DrawContext when a result is delivered.
 */
package com.jalrorel.sdk.android;

public abstract interface ResponseListener
{
	public abstract void onResult(DrawContext g);
};
