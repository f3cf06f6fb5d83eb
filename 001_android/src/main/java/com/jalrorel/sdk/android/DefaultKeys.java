package com.jalrorel.sdk.android;

// Key looked up when a font has no stored values
final class DefaultKeys {
    static Object fallbackKey = null;
}
