package com.jalrorel.sdk.android;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Back in the Amazon product dialog counts as "Cancel", so the game still gets its answer; search is ignored. */
final class PurchaseDialogKeyListener implements DialogInterface.OnKeyListener
{
	private final AppstoreDialogTask owner;

	PurchaseDialogKeyListener(AppstoreDialogTask owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
		{
			((DialogInterface.OnClickListener)owner.args[5]).onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			dialog.dismiss();
			return true;
		}
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
