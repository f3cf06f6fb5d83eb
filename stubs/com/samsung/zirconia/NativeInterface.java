// Stand-in for Samsung Zirconia licensing (outside native library, not available).
// There is no Samsung licence file on this device, so no file check passes.
package com.samsung.zirconia;

public final class NativeInterface {

    public static boolean checkLicenseFile(String licenseFilePath, String deviceId, String appId) {
        return false;
    }

    public static boolean checkLicenseFile2(String licenseFilePath, String packageCodePath) {
        return false;
    }
}
