/*
 * Bridges the Amazon in-app purchasing observer to callers through int codes. The status mappers
 * return 0 for already entitled, 1 for failed, 2 for invalid SKU, 3 for success and 5 for success
 * with unavailable SKUs, and -1 for any constant not listed. start must run before getInstance or
 * sendRequest can do anything, since both require the observer to report its data ready.
 */
package com.jalrorel.sdk.android;

import com.amazon.inapp.purchasing.GetUserIdResponse.GetUserIdRequestStatus;
import com.amazon.inapp.purchasing.ItemDataResponse.ItemDataRequestStatus;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus;

public class Billing {


	private static AmazonStoreObserver billingService = null;

	private static Billing instance = null;

	private Billing()
	{
	}

	protected static int getUserIdStatusCode(GetUserIdRequestStatus status)
	{
		int ret = -1;
		switch (status) {
			case FAILED: {
				ret = 1;
				break;
			}
			case SUCCESSFUL: {
				ret = 3;
				break;
			}
		}
		return ret;
	}

	protected static int getItemDataStatusCode(ItemDataRequestStatus status)
	{
		int ret = -1;
		switch (status) {
		case FAILED: {
			ret = 1;
			break;
		}
		case SUCCESSFUL: {
			ret = 3;
			break;
		}
		case SUCCESSFUL_WITH_UNAVAILABLE_SKUS: {
			ret = 5;
			break;
		}
		}
		return ret;
	}

	protected static int getPurchaseStatusCode(PurchaseRequestStatus status)
	{
		int ret = -1;

		switch (status) {
		case ALREADY_ENTITLED: {
			ret = 0;
			break;
		}
		case FAILED: {
			ret = 1;
			break;
		}
		case INVALID_SKU: {
			ret = 2;
			break;
		}
		case SUCCESSFUL: {
			ret = 3;
			break;
		}
		}

		return ret;
	}

	protected static int getPurchaseUpdatesStatusCode(PurchaseUpdatesRequestStatus status)
	{
		int ret = -1;
		switch (status) {
			case FAILED: {
				ret = 1;
				break;
			}
			case SUCCESSFUL: {
				ret = 3;
				break;
			}
		}
		return ret;
	}

	public static final Billing getInstance(ProgressListener listener)
	{
		Billing ret = null;

		if (!isActive()) {
			ret = null;
		} else {
			if (instance == null) {
				instance = new Billing();
				// Only the listener passed on the first successful call reaches the observer; stop
				// does not clear instance, so after a restart no listener is registered again.
				billingService.handleEvent(listener);
			}

			ret = instance;
		}

		return ret;
	}

	public static final void start()
	{
        if (billingService == null) {
			billingService = new AmazonStoreObserver(AppCtrl.context);
			billingService.startObserving();
        }
	}

	public static final void stop()
	{

		if (billingService != null) {
			billingService.reset();
			billingService = null;
		}
	}

	public static final boolean isActive()
	{
		boolean ret = false;

		if (billingService != null && billingService.isDataReady()) {
			ret = true;
		}

		return ret;
	}


	public int sendRequest(String sku)
	{
		// Returns 3 once item data is requested, or 4 when the observer is missing or not ready;
		// the outcome arrives later through the observer.
		int ret = 3;

		if (!isActive()) {
			ret = 4;
		} else {
			billingService.requestItemData(sku);
		}

		return ret;
	}
}
