/*
 * Processes purchase update responses on an AsyncTask worker, paging through them by offset.
 * Receipts for the current user that the store has not already recorded are reported to the
 * tracker. Each page's state is saved in store.purchases under the user id before the next page is
 * requested. On the last page the previous state's offset is stored again, and the tracker is
 * committed when that page reported receipts.
 */
package com.jalrorel.sdk.android;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.Offset;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Set;

final class PurchaseUpdatesTask extends AsyncTask {
    private AmazonStoreObserver store;

    PurchaseUpdatesTask(AmazonStoreObserver observer) {
        this.store = observer;
    }

    // executed on worker thread
    protected final Object doInBackground(Object[] ofo) {
        PurchaseUpdatesResponse response = (PurchaseUpdatesResponse) ofo[0];

        int statusCode = Billing.getPurchaseUpdatesStatusCode(response.getPurchaseUpdatesRequestStatus());
        boolean updatePending = false;
        boolean notifyTracker = false;

        // Responses for another user, or ones isStoredUpdate already knows, report nothing but
        // still update the stored state below.
        if (store.userId.equals(response.getUserId()) && !store.isStoredUpdate(response)) {
            Set receipts = response.getReceipts();
            if (receipts != null) {
                for (Object receipt1 : receipts) {
                    Receipt receipt = (Receipt) receipt1;
                    store.tracker.reportStatus(receipt.getSku(), 0, statusCode);
                }
                updatePending = true;
            }
        }

        // Always save offset.
        Offset offset = response.getOffset();

        // The state with the new offset is saved before the next request, so the stored offset
        // points at the page about to be fetched.
        if (response.isMore()) {
            PurchaseUpdateState newState = new PurchaseUpdateState(store, offset, response);
            store.purchases.put(store.userId, newState);
            store.save();
            PurchasingManager.initiatePurchaseUpdatesRequest(offset);
        } else {
            PurchaseUpdateState oldState = (PurchaseUpdateState) store.purchases.get(store.userId);
            // The last page does not advance the stored offset; it keeps the previous state's
            // offset, or Offset.BEGINNING when the user has no state yet.
            offset = oldState != null ? oldState.offset : Offset.BEGINNING;
            PurchaseUpdateState newState = new PurchaseUpdateState(store, offset, response);
            store.purchases.put(store.userId, newState);
            store.save();
            // Only receipts from this final page lead to a commit; receipts reported on earlier
            // pages were not committed in their own call.
            notifyTracker = updatePending;
        }

        if (notifyTracker) {
            store.tracker.commit();
        }

        return null;
    }
}
