package com.jalrorel.sdk.android;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchasingManager;

/** Waits for the Amazon user id, then asks for the purchases made so far (restore). */
final class UserIdRequestThread extends Thread
{
	private final AmazonStoreObserver owner;

	UserIdRequestThread(AmazonStoreObserver owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		try
		{
			// about 30 s for the store's answer
			for (int i = 0; owner.awaitingUserId && i < 1500; i++)
				SdkUtils.sleepQuietly(20);

			owner.load();
			if (owner.userId != null && owner.userId.length() > 0)
			{
				PurchaseUpdateState stored = (PurchaseUpdateState)owner.purchases.get(owner.userId);
				PurchasingManager.initiatePurchaseUpdatesRequest(stored != null && stored.offset != null ? stored.offset : Offset.BEGINNING);
				owner.dataReady = true;
			}
		}
		finally
		{
			owner.initializing = false;
		}
	}
}
