/*
 * Callback that receives a triggered Command together with a BaseAd.
 */
package com.jalrorel.sdk.android;

public abstract interface CommandListener
{
	public abstract void onCommand(Command command, BaseAd ad);
}
