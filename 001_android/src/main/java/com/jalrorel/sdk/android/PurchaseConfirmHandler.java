package com.jalrorel.sdk.android;

import android.content.DialogInterface;

/** "Buy" in the Amazon product dialog. */
final class PurchaseConfirmHandler implements DialogInterface.OnClickListener
{
	private final ItemDataTask task;
	private final String sku;

	PurchaseConfirmHandler(ItemDataTask task, String sku)
	{
		this.task = task;
		this.sku = sku;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		task.store.purchase(sku);
	}
}
