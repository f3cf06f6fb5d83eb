package com.jalrorel.sdk.android;

public interface Action2 {
    void perform();
}
