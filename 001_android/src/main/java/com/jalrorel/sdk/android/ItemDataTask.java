/*
 * Handles an item data response on an AsyncTask worker thread and turns it into a dialog on the
 * store observer. The request id is mapped back to a SKU through the tracker. Status 3 shows the
 * item's icon, title, description and price with confirm and cancel handlers bound to that SKU.
 * Any other status shows an error with the code and reports it to the tracker, and onPostExecute
 * then closes the progress dialog on the caller's thread.
 */
package com.jalrorel.sdk.android;

import android.os.AsyncTask;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;

final class ItemDataTask extends AsyncTask {
	final AmazonStoreObserver store;

	ItemDataTask(AmazonStoreObserver observer) {
		store = observer;
	}

	// executed on worker thread
	private Void processResponse(ItemDataResponse ...response) {
		// All work happens under store.lock, so other holders of that lock cannot change tracker
		// or dialog state meanwhile.
		synchronized( store.lock ) {
			ItemDataResponse r = response[0];
			String requestId = r.getRequestId();
			String sku = store.tracker.skuForRequest(requestId);
			int statusCode = Billing.getItemDataStatusCode(r.getItemDataRequestStatus());
			if ( statusCode == 3 ) {
				Item item = (Item)r.getItemData().get(sku);
				String iconUrl = item.getSmallIconUrl();
				String title = new String(item.getTitle());
				String desc = new String(item.getDescription());
				String price = new String(item.getPrice());

				store.showDialog(1, new Object[] {
						AmazonStoreObserver.downloadBitmap(iconUrl),
						title, desc, price, new PurchaseConfirmHandler(this, sku), new PurchaseCancelHandler(this, sku)
				} );
			} else {
				// The failure message joins a localized text with the numeric status, and the
				// failure is reported and committed to the tracker at once.
				store.showDialog(0, new Object[] {
						Localizer.get(Localizer.KEY_17) + ": " + statusCode
				} );
				store.tracker.reportStatus(sku, 0, statusCode);
				store.tracker.commit();
			}

			return null;
		}
	}

	// executed on worker thread
	protected final Object doInBackground(Object[] ofo) {
		// Only the first argument is used, and it must be an ItemDataResponse.
		return processResponse( (ItemDataResponse) ofo[0] );
	}

	// executed on caller thread again
	protected final void onPostExecute(Object obj) {
		// The progress dialog is dismissed and the field cleared whichever dialog processResponse
		// showed.
		store.dismissDialog(store.progressDialog);
		store.progressDialog = null;
	}

}
