// Stand-in for Amazon In-App Purchasing SDK v1 (outside service, not available): the SDK's receiver that the
// manifest declares for com.amazon.inapp.purchasing.NOTIFY. The stand-in store answers directly, so no
// broadcast carries anything for it.
package com.amazon.inapp.purchasing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class ResponseReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
    }
}
