package com.jalrorel.sdk.android;

// Screen density correction for the text sizes of TextFont
final class ScreenMetrics {
    static float textSizeOffset = 12f * (AppCtrl.context.getResources().getDisplayMetrics().scaledDensity - 1f);
}
