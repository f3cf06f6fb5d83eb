/*
 * Caches one millisecond timestamp per update so every reader in a frame sees the same time.
 */
package com.jalrorel.sdk.android;

public final class FrameClock {
    
    private static long timeMillis;
    
    public static int getTime() {
        return (int)FrameClock.timeMillis;
    }
    
    public static int elapsedSince(final int n) {
        return (int)FrameClock.timeMillis - n;
    }
    
    public static void update() {
        FrameClock.timeMillis = System.currentTimeMillis();
        // Keeps only the low 31 bits, so the int cast is never negative.
        FrameClock.timeMillis &= Integer.MAX_VALUE;
    }
}
