// Stand-in for Google Licensing (LVL) ILicenseResultListener, the licence server's answer channel.
// No licence server is ever bound, so no answer arrives.
package com.jalrorel.sdk.android;

public interface ResultHandler {
}
