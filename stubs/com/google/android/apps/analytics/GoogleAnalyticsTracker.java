// Stand-in for Google Analytics for Android v1 (outside service, not available).
// Sends nothing; it keeps the calls it gets, in order, so that a run or a test can see them arrive.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {

    public static final List<String> calls = new ArrayList<String>();

    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        calls.add("getInstance");
        return instance;
    }

    public void startNewSession(String accountId, Context context) {
        calls.add("startNewSession " + accountId);
    }

    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        calls.add("startNewSession " + accountId + " " + dispatchPeriod);
    }

    public void trackEvent(String category, String action, String label, int value) {
        calls.add("trackEvent " + category + " " + action + " " + label + " " + value);
    }

    public boolean dispatch() {
        calls.add("dispatch");
        return false;
    }

    public void stopSession() {
        calls.add("stopSession");
    }
}
