package com.jalrorel.sdk.android;

/**
 * Marker for objects that can be targets of UI events.
 */
public interface EventTarget {
}
