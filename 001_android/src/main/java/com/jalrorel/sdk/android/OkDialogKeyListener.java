package com.jalrorel.sdk.android;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Keeps the search key from closing the Amazon message dialog. */
final class OkDialogKeyListener implements DialogInterface.OnKeyListener
{
	OkDialogKeyListener(AppstoreDialogTask owner)
	{
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
