package com.jalrorel.sdk.android;

/**
 * Receives result of asynchronous operations
 */
public interface ResultListener {
    /**
     * Called when result is ready
     *
     * @param result Result may be different depends on caller
     */
    void onResult(Object result);
}
