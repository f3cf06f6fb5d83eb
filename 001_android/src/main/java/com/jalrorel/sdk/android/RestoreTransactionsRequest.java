/*
 * Asks the billing service to restore past transactions, sending a fresh nonce.
 */
package com.jalrorel.sdk.android;

import android.os.Bundle;
import android.os.RemoteException;

final class RestoreTransactionsRequest extends BillingRequest
{

	public RestoreTransactionsRequest(BillingService service)
	{
		super(service, -1);
		// saveDisabled is set on creation and cleared only when setResponseCode receives
		// RESULT_OK, so any other result leaves saving disabled.
		PurchaseRegistry.saveDisabled = true;
	}

	@Override
	protected final long performRequest() throws RemoteException
	{
		nonce = NonceGenerator.generate();
		Bundle request = createRequestBundle("RESTORE_TRANSACTIONS");
		request.putLong("NONCE", nonce);
		Bundle response = BillingService.service.sendBundle(request);
		checkResponseCode(response);
		return response.getLong("REQUEST_ID", Constants.DEFAULT_REQUEST_ID);
	}

	@Override
	protected final void handleRemoteException(RemoteException remoteexception)
	{
		super.handleRemoteException(remoteexception);
		// Recycles the nonce when the service call throws.
		NonceGenerator.recycle(nonce);
	}

	@Override
	protected final void setResponseCode(BillingResult responseCode)
	{
		super.setResponseCode(responseCode);
		if (responseCode == BillingResult.RESULT_OK)
		{
			PurchaseRegistry.saveDisabled = false;
		}
	}

	private long nonce;
}
