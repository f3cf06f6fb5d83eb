package com.jalrorel.sdk.android;

import android.content.Context;

import com.android.vending.billing.IMarketBillingService;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Connection to the Market billing service (Market Billing v2).
 * The service is no longer offered, so it never binds: requests are not sent and billing is unsupported.
 */
final class BillingService {

	static IMarketBillingService service = null;
	static final LinkedList<BillingRequest> queue = new LinkedList<BillingRequest>();
	static final HashMap<Long, BillingRequest> pendingRequests = new HashMap<Long, BillingRequest>();

	private boolean bound = false;

	// drops a dead service connection
	static void logError(IMarketBillingService s)
	{
		service = s;
	}

	boolean isBound()
	{
		return bound;
	}

	void bind(Context context)
	{
		bound = service != null;
	}

	void unbind()
	{
		bound = false;
		service = null;
		queue.clear();
		pendingRequests.clear();
	}

	boolean isBillingSupported()
	{
		CheckBillingSupportedRequest request = new CheckBillingSupportedRequest(this);
		return request.executeAndWait(false) && request.responseCode == BillingResult.RESULT_OK;
	}

	void restoreTransactions()
	{
		new RestoreTransactionsRequest(this).executeAndWait(false);
	}

	// 8: the item can't be bought, no billing service answers
	int getPurchaseStatus(String sku, String developerPayload)
	{
		return 8;
	}
}
