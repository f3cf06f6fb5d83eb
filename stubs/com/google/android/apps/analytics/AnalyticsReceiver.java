// Stand-in for Google Analytics for Android v1 (outside service, not available): the install referrer receiver.
// Sends nothing.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        GoogleAnalyticsTracker.calls.add("referrer " + intent.getStringExtra("referrer"));
    }
}
