/*
 * Routes broadcasts by action: the install referrer goes to the analytics receiver, and the three
 * billing actions go to a BillingReceiver. Null intents and other actions are ignored.
 */
package com.jalrorel.sdk.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.analytics.AnalyticsReceiver;

public class CommonReceiver extends BroadcastReceiver
{
	private static String installReferrerAction = "com.android.vending.INSTALL_REFERRER";
	private static String inAppNotifyAction = "com.android.vending.billing.IN_APP_NOTIFY";
	private static String responseCodeAction = "com.android.vending.billing.RESPONSE_CODE";
	private static String purchaseStateChangedAction = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent != null) {
			String action = intent.getAction();
			// A new handler is created for each matching broadcast, so this class keeps no state
			// between broadcasts.
			if (installReferrerAction.equals(action)) {
				new AnalyticsReceiver().onReceive(context, intent);
			}
			else if (inAppNotifyAction.equals(action) ||
					responseCodeAction.equals(action) ||
					purchaseStateChangedAction.equals(action)) {
				new BillingReceiver().handleIntent(context, intent);
			}
		}
	}
}
