package com.jalrorel.sdk.android;

import android.os.Handler;
import android.os.Looper;

/** One licence check in flight; its timeout is posted to its own handler. */
final class PendingDispatch
{
    Dispatcher sink;
    Dispatcher.Validator item;
    final Handler timer = new Handler(Looper.getMainLooper());

    // the answer has come: the timeout is cancelled
    static void beginItem(PendingDispatch dispatch) {
        dispatch.timer.removeCallbacksAndMessages(null);
    }
}
