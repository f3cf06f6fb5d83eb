// Stand-in for Samsung Zirconia's licence retriever (asks the Samsung licence server, not available).
// The server always refuses: 11 = not purchased.
package com.jalrorel.sdk.android;

final class CheckLicense {

    CheckLicense(String deviceId, String appId, String subscriberId, String model, String line, String licenseFilePath, String packageCodePath) {
    }

    int checkAccess() {
        return 11;
    }
}
