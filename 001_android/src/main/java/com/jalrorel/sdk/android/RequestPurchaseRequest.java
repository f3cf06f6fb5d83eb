/*
 * Sends REQUEST_PURCHASE for an item, adding the developer payload only when one is given. It then
 * launches the purchase flow from the returned PendingIntent and reports the reply's REQUEST_ID.
 */
package com.jalrorel.sdk.android;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

final class RequestPurchaseRequest extends BillingRequest
{

    public RequestPurchaseRequest(BillingService billingservice, String itemId, String developerPayload) {
        super(billingservice, -1);
		this.itemId = itemId;
		this.developerPayload = developerPayload;
	}

	protected final long performRequest()
        throws RemoteException
    {
        Bundle bundle = createRequestBundle("REQUEST_PURCHASE");
        bundle.putString("ITEM_ID", itemId);
        if(developerPayload != null) 
        	bundle.putString("DEVELOPER_PAYLOAD", developerPayload);
        Bundle response = BillingService.service.sendBundle(bundle);
        response.getInt("RESPONSE_CODE");
        long request_id;

        PendingIntent pendingintent = (PendingIntent)response.getParcelable("PURCHASE_INTENT");
        // Without a PURCHASE_INTENT the default id is returned. Otherwise the intent is sent
        // through PurchaseRegistry and the thread sleeps 1500 ms before REQUEST_ID is read, so
        // this call blocks at least that long.
        if(pendingintent == null)
        {
            request_id = Constants.DEFAULT_REQUEST_ID;
        } else
        {
            Intent intent = new Intent();
            PurchaseRegistry.sendIntent(pendingintent, intent);
            SystemClock.sleep(1500L);
            request_id = response.getLong("REQUEST_ID", Constants.DEFAULT_REQUEST_ID);
        }
        return request_id;
    }

	protected final void setResponseCode(BillingResult billingresult)
    {
        super.setResponseCode(billingresult);
    }
    
    private String itemId;
    private String developerPayload;
}
