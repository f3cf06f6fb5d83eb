package com.jalrorel.sdk.android;

import android.app.Dialog;

final class DismissDialogTask implements Runnable
{
	private final Dialog dialog;

	DismissDialogTask(AmazonStoreObserver owner, Dialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		try {
			dialog.dismiss();
		} catch (Exception e) {
		}
	}
}
