/*
 * Callback that receives an operation name with its completed and total counts.
 */
package com.jalrorel.sdk.android;

public abstract interface ProgressListener
{
	public abstract void onProgress(String operation, int completed, int total);
}
