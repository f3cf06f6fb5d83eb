// Stand-in for the HeroCraft (HCLib) session server client (outside service, not available).
// No session is ever opened: calls answer nothing and submissions go nowhere.
package com.jalrorel.sdk.android;

final class SessionClient {

    static final Object lock = new Object();
    static Object pendingRequest = null;

    Object invoke(int command, Object first, Object second) {
        return null;
    }

    void submit(String a, String b, String c, String d, Object context) {
    }

    Object getContext() {
        return null;
    }
}
