// Stand-in for the HeroCraft (HCLib) account server's credential check (outside service, not available).
// It always refuses.
package com.jalrorel.sdk.android;

final class CredentialCheck {

    static boolean verify(String user, String secret) {
        return false;
    }
}
