/*
 * Holds one process-wide ResourcePaths chosen from the screen size and forwards every font and
 * animation path lookup to it.
 */
package com.jalrorel.sdk.android;

public final class DisplayProfile {
    private static ResourcePaths profile;
    
    public static String getBigFontPath() {
        return DisplayProfile.profile.getBigFontPath();
    }
    
    public static void selectProfile(final int height, final int width) {
        final int min = Math.min(height, width);
        // Argument order does not matter: 800x480 and 480x800 both select high-res, while 800x400
        // stays low-res because the shorter side is under 480.
        if (Math.max(height, width) >= 640 && min >= 480) {
            DisplayProfile.profile = new HighResPaths();
        } else {
            DisplayProfile.profile = new LowResPaths();
        }
    }
    
    public static String getMainFontPath() {
        return DisplayProfile.profile.getMainFontPath();
    }
    
    public static String getHeadlineFontPath() {
        return DisplayProfile.profile.getHeadlineFontPath();
    }
    
    public static String getSansFontPath() {
        return DisplayProfile.profile.getSansFontPath();
    }
    
    public static String getAnimationsPath() {
        return DisplayProfile.profile.getAnimationsPath();
    }
    
    static {
        // Defaults to low-res so lookups work before selectProfile is called.
        DisplayProfile.profile = new LowResPaths();
    }
}
