package com.jalrorel.sdk.android;

final class SharedBuffer {
    static final Object[] objects = new Object[1];
}
