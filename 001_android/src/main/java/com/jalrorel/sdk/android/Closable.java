package com.jalrorel.sdk.android;

public interface Closable {
    void onClose();
}
