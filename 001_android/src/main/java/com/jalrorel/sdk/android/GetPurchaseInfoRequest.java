/*
 * Requests purchase details for the given notification ids. It sends a fresh NonceGenerator nonce
 * with GET_PURCHASE_INFORMATION and returns the reply's REQUEST_ID.
 */
package com.jalrorel.sdk.android;

import android.os.Bundle;
import android.os.RemoteException;

final class GetPurchaseInfoRequest extends BillingRequest
{

    public GetPurchaseInfoRequest(BillingService billingservice, int requestCode, String[] notifyIds) {
        super(billingservice, requestCode);
        this.notifyIds = notifyIds;
    }

    protected final long performRequest()
        throws RemoteException
    {
        // The nonce is kept in a field so handleRemoteException can recycle it when the service
        // call throws.
        nonce = NonceGenerator.generate();
        Bundle bundle = createRequestBundle("GET_PURCHASE_INFORMATION");
        bundle.putLong("NONCE", nonce);
        bundle.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle bundle1 = BillingService.service.sendBundle(bundle);
        checkResponseCode(bundle1);
        return bundle1.getLong("REQUEST_ID", Constants.DEFAULT_REQUEST_ID);
    }

    protected final void handleRemoteException(RemoteException remoteexception)
    {
        super.handleRemoteException(remoteexception);
        NonceGenerator.recycle(nonce);
    }

    private long nonce;
    private String[] notifyIds;
}
