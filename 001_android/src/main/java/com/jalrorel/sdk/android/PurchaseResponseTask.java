/*
 * Background AsyncTask that takes one Amazon PurchaseResponse and turns its status into a code.
 * Under the owner's lock it records that code against the tracked request and saves the tracker.
 */
package com.jalrorel.sdk.android;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.PurchaseResponse;

final class PurchaseResponseTask extends AsyncTask {
    private AmazonStoreObserver owner;

    PurchaseResponseTask(final AmazonStoreObserver owner) {
        this(owner, (byte)0);
    }

    private PurchaseResponseTask(final AmazonStoreObserver owner, final byte b) {
        super();
        this.owner = owner;
    }

    private Void processResponses(final PurchaseResponse... array) {
        synchronized (this.owner.lock) {
            final PurchaseResponse purchaseResponse = array[0];
            final int statusCode = Billing.getPurchaseStatusCode(purchaseResponse.getPurchaseRequestStatus());
            // Status code 3 is recorded only when the response's user id matches the owner's;
            // every other code is recorded whatever the user.
            if (statusCode != 3 || this.owner.userId.equals(purchaseResponse.getUserId())) {
                final String resolveRequest = this.owner.tracker.resolveRequest(purchaseResponse.getRequestId());
                this.owner.tracker.recordResult(resolveRequest, 0, statusCode);
                this.owner.tracker.save();
            }
            return null;
        }
    }

    @Override
    protected final Object doInBackground(final Object[] array) {
        // Only the first argument is processed.
        return this.processResponses((PurchaseResponse) array[0]);
    }
}
