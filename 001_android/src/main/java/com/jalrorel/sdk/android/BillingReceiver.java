package com.jalrorel.sdk.android;

import android.content.Context;
import android.content.Intent;

/** Market billing notifications. The billing service is never connected, so there is nothing to hand them to. */
final class BillingReceiver
{
	void handleIntent(Context context, Intent intent)
	{
	}
}
