// Stand-in for the HeroCraft (HCLib) online account cache (outside service, not available).
// There is no account: nothing is cached and no server error texts are known.
package com.jalrorel.sdk.android;

final class Cache {

    static void configure(int a, int b) {
    }

    static void reset() {
    }

    static void clearAll() {
    }

    static String getErrorMessage(int code) {
        return null;
    }

    int getId() {
        return -1;
    }
}
