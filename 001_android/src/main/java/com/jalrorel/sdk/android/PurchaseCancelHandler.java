package com.jalrorel.sdk.android;

import android.content.DialogInterface;

/** "Cancel" in the Amazon product dialog: reported as a failed purchase. */
final class PurchaseCancelHandler implements DialogInterface.OnClickListener
{
	private final ItemDataTask task;
	private final String sku;

	PurchaseCancelHandler(ItemDataTask task, String sku)
	{
		this.task = task;
		this.sku = sku;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		task.store.tracker.reportStatus(sku, 0, 1);
		task.store.tracker.commit();
	}
}
