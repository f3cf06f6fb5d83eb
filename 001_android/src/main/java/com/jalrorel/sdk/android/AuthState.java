package com.jalrorel.sdk.android;

import java.util.Hashtable;

/** Outcome of the store authorization checks; nothing is granted until a check says so. */
final class AuthState
{
    static final int STATE_UNKNOWN = 0;
    static final int STATE_AUTHORIZED = 1;
    static final int STATE_FAILED = 2;
    static final int STATE_ERROR = 3;

    static int state = STATE_UNKNOWN;
    static final Hashtable statusMap = new Hashtable();
    static byte[] statusKey = new byte[0];
    static byte[] statusValue = new byte[0];
    static String okPrefix = "OK:";
    static String failPrefix = "FAIL:";
    static String errorPrefix = "ERROR:";
    static LicenseController reader = null;
    private static String status = null;

    static void reset() {
        statusMap.clear();
        status = null;
        state = STATE_UNKNOWN;
    }

    static void clearStatus() {
        statusMap.remove(new String(statusKey));
        status = null;
    }

    static void setStatus(String text) {
        status = text;
    }
}
