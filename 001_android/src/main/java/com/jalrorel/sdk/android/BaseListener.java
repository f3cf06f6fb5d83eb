package com.jalrorel.sdk.android;

public interface BaseListener {
    void onAllowed();

    void onDisallowed();

    void onError(ErrorType errorType);
}
