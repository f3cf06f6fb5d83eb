/*
 * Asks the device for an app-authorization check by broadcast and records the answer in AuthState.
 * register() uses the static filter as a one-shot guard. It listens for a response action that
 * ends with the context class's simple name, then broadcasts the request with the app id, package
 * and class name. onReceive turns a nonzero authorization extra into the authorized state, and
 * anything else into the failed state with the failure reason. unregister() only clears the
 * filter, so a later register() registers another receiver and sends a new request.
 */
package com.jalrorel.sdk.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

final class AuthReceiver extends BroadcastReceiver
{
    /**
     * Non-null means a request has already been sent; register() does nothing while it is set.
     */
    private static IntentFilter filter = null;
    
    private AuthReceiver() {
    }
    
    public static final void register() {
        if (AuthReceiver.filter == null) {
            // The response action ends with the same simple class name sent as APP_CLASS below, so
            // only replies addressed to this class match the filter.
            AuthReceiver.filter = new IntentFilter("com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_RESPONSE." + AppCtrl.context.getClass().getSimpleName());
            AppCtrl.context.registerReceiver(new AuthReceiver(), AuthReceiver.filter);
            final String appEan = Localizer.getOrDefault("", "");
            final Intent intent = new Intent("com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_REQUEST");
            intent.putExtra("com.bn.nook.intent.extra.APP_EAN", appEan);
            intent.putExtra("com.bn.nook.intent.extra.APP_PACKAGE", AppCtrl.context.getClass().getPackage().getName());
            intent.putExtra("com.bn.nook.intent.extra.APP_CLASS", AppCtrl.context.getClass().getSimpleName());
            AppCtrl.context.sendBroadcast(intent);
        }
    }
    
    public static final void unregister() {
        if (AuthReceiver.filter != null) {
            AuthReceiver.filter = null;
        }
    }
    
    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Both extras default to 0 when absent, so a reply with no authorization extra takes the
        // failure path.
        final int authorization = intent.getIntExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION", 0);
        final int failureReason = intent.getIntExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION_FAILURE_REASON", 0);
        if (authorization != 0) {
            AuthState.reset();
            AuthState.statusMap.put(new String(AuthState.statusKey), new String(AuthState.statusValue));
            // Status is okPrefix followed by the authorization value, e.g. 7 gives okPrefix + "7".
            AuthState.setStatus(AuthState.okPrefix + authorization);
            AuthState.state = AuthState.STATE_AUTHORIZED;
            return;
        }
        AuthState.setStatus(AuthState.failPrefix + failureReason);
        AuthState.state = AuthState.STATE_FAILED;
    }
}
