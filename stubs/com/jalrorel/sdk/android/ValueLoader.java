// Stand-in for the HeroCraft (HCLib) licence value server (outside service, not available).
// It always refuses: a positive counter means "not licensed" in this library.
package com.jalrorel.sdk.android;

final class ValueLoader {

    static int load(String name) {
        return Math.abs(LicenseCache.nextCounter());
    }
}
