package com.jalrorel.sdk.android;

public final class DisplayProfile {
    private static ResourcePaths profile;
    
    public static String getLabel() {
        return DisplayProfile.profile.getBigFontPath();
    }
    
    public static void selectProfile(final int n, final int n2) {
        final int min = Math.min(n, n2);
        if (Math.max(n, n2) >= 640 && min >= 480) {
            DisplayProfile.profile = new HighResPaths();
        } else {
            DisplayProfile.profile = new LowResPaths();
        }
    }
    
    public static String getSubtitle() {
        return DisplayProfile.profile.getMainFontPath();
    }
    
    public static String getIcon() {
        return DisplayProfile.profile.getHeadlineFontPath();
    }
    
    public static String getLayout() {
        return DisplayProfile.profile.getSansFontPath();
    }
    
    public static String getTheme() {
        return DisplayProfile.profile.getAnimationsPath();
    }
    
    static {
        DisplayProfile.profile = new LowResPaths();
    }
}
