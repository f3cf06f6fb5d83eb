/*
 * Base class for billing requests sent as Bundles through BillingService.service. A subclass
 * builds and sends its bundle in performRequest. sendRequest records the returned id in
 * BillingService.pendingRequests so a later reply can be matched to this object, and that reply
 * arrives through setResponseCode. executeAndWait falls back to BillingService.queue when the
 * service is not connected yet, and waitForResponse polls responseCode until it is set.
 */
package com.jalrorel.sdk.android;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

abstract class BillingRequest
{

	public BillingRequest(BillingService service, int requestCode)
	{
		this.service = service;
		responseCode = null;
		this.requestCode = requestCode;
	}

	protected static Bundle createRequestBundle(String method)
	{
		Bundle bundle = new Bundle();
		bundle.putString("BILLING_REQUEST", method);
		bundle.putInt("API_VERSION", 1);
		// Every request carries the method name, API version 1 and the app's package name;
		// AppCtrl.context must already be set.
		bundle.putString("PACKAGE_NAME", AppCtrl.context.getPackageName());
		return bundle;
	}

	protected static void checkResponseCode(Bundle bundle)
	{
		BillingResult.fromOrdinal(bundle.getInt("RESPONSE_CODE"));
	}

	protected abstract long performRequest()
			throws RemoteException;

	protected void handleRemoteException(RemoteException remoteexception)
	{
		BillingService.logError(null);
	}

	protected void setResponseCode(BillingResult billingresult)
	{
		responseCode = billingresult;
	}
		
	public final boolean executeAndWait(boolean purchase)
	{
		// When sending fails and the service is bound, the request is queued and this thread
		// sleeps up to 50 × 50 ms = 2.5 s for the queue to drain. When the service is unbound, the
		// request just added is taken off the queue's tail and false is returned.
		if (sendRequest() == false)
		{
			BillingService.queue.add(this);
			if (service.isBound())
			{
				for (int i = 0; BillingService.queue.size() > 0 && i < 50; ++i)
				{
					SystemClock.sleep(50);
				}
			} else
			{
				BillingService.queue.removeLast();
				return false;
			}
			return true;
		}
		return true;
	}

	public final int getRequestCode()
	{
		return requestCode;
	}

	public final boolean sendRequest()
	{
		boolean sent = false;
		if(BillingService.service != null){
            try
            { 
                requestId = performRequest();
                // Negative ids are not tracked, so no later reply can be matched to this request.
                if(requestId >= 0L){
                    BillingService.pendingRequests.put(requestId, this);
                }
                sent = true;
            }
            catch(RemoteException remoteException){
                handleRemoteException(remoteException);
            }
        }
		
        return sent;
	}

	public final void waitForResponse()
	{			
		long started = System.currentTimeMillis();
		// Polls every 200 ms until a response code arrives or 300000 ms (5 minutes) pass. It
		// returns in both cases, so callers must check responseCode themselves.
		while (responseCode == null && System.currentTimeMillis() - started < 300000)
		{
			SystemClock.sleep(200);
		}
	}

	private long requestId;
	private final int requestCode;
	protected BillingResult responseCode;
	private BillingService service;
}
