/*
 * Sends a CONFIRM_NOTIFICATIONS bundle carrying the given notification ids and returns the reply's
 * REQUEST_ID.
 */
package com.jalrorel.sdk.android;

import android.os.Bundle;
import android.os.RemoteException;

final class ConfirmNotificationsRequest extends BillingRequest
{

    public ConfirmNotificationsRequest(BillingService billingservice,
			int RequestCode, String[] notifyIds) {
        super(billingservice, RequestCode);
		this.notifyIds = notifyIds;
	}

	protected final long performRequest()
        throws RemoteException
    {
        Bundle bundle = createRequestBundle("CONFIRM_NOTIFICATIONS");
        bundle.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle bundle1 = BillingService.service.sendBundle(bundle);
        checkResponseCode(bundle1);
        // Without REQUEST_ID the default id is returned, and sendRequest tracks the result only if
        // it is not negative.
        return bundle1.getLong("REQUEST_ID", Constants.DEFAULT_REQUEST_ID);
    }
      
    private String[] notifyIds;
}
