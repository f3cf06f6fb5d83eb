package com.jalrorel.sdk.android;

import android.os.Vibrator;

import java.util.Hashtable;

public class DisplayManager {
    private static DisplayManager instance = null;
    public static BaseScreen errorLogger = new ScreenView(null, null, 5, 0);
    public static ScreenView fallback = new ScreenView(null, null, 6, 0);
    public static Component resolver = errorLogger;
    public static Object dataKey = new Object();
    public static Object label = new byte[]{0, 6, 121, 97, 121, 99, 97, 49};
    private static Vibrator vibrator = null;
    private Command cacheKey = new Command("", 1, 1);
    public static int retryLimit = 4;

    public DisplayManager() {
        if (vibrator == null) {
            vibrator = (Vibrator) AppCtrl.context.getSystemService("vibrator");
        }
    }

    public static DisplayManager getInstance(AppBase app) {
        if (instance == null) {
            instance = new DisplayManager();
        }
        return instance;
    }

    public Component getDisplayable() {
        return AppCtrl.currentDisplayable;
    }

    public void setDisplayable(Component displayable) {
        synchronized (this) {
            AppCtrl.nextDisplayable = null;
            if (AppCtrl.currentDisplayable != null) {
                AppCtrl.currentDisplayable.setFocused(false);
            }
            AppCtrl.currentDisplayable = displayable;
            if (displayable != null) {
                if (displayable instanceof GameCanvas) {
                    AppCtrl.currentCanvas = (GameCanvas) displayable;
                } else {
                    AppCtrl.currentCanvas = null;
                }
                if (displayable instanceof AndroidCanvas) {
                    AppCtrl.currentAndroidCanvas = (AndroidCanvas) displayable;
                } else {
                    AppCtrl.currentAndroidCanvas = null;
                }
            }
            if (AppCtrl.currentDisplayable != null) {
                AppCtrl.currentDisplayable.setFocused(true);
            }
        }
    }

    final byte[] loadBytes(String name) {
        if (name != null) {
            Hashtable data = (Hashtable) Cache2.load((ByteReader) Component.defaultValue, this.cacheKey);
            byte[] result = (byte[]) data.get(name);
            return result;
        }
        try {
            Command cmd = new Command("", 4, 1);
            byte[] result = (byte[]) cmd.retrieve(Component.defaultValue);
            return result;
        } catch (Exception e) {
            errorLogger.handleError(e);
            return new byte[]{(byte) fallback.getLimit()};
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean matched = true;
        try {
            if (!super.equals(o) && (ImageBox.resolveValue(new ByteReader("", 4), o) == null || SdkContext.owner.getProperty((String) TextFont.permissionName) == null || !Command.verifyChecksum(1, 4))) {
                matched = false;
            } else {
                matched = true;
            }
        } catch (Exception e) {
            // a failed lookup leaves the flag set
        }
        return ((ImageBox) AndroidCanvas.getDeviceName()).matches(SdkContext.owner) || matched;
    }
}
