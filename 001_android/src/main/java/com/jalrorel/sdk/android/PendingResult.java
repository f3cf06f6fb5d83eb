/*
 * Holds one result from a callback: onResult stores the value before it sets the ready flag, and
 * callers check isReady before reading getValue.
 */
package com.jalrorel.sdk.android;

final class PendingResult implements ResultListener {

    private boolean ready = false;
    private Object value = null;

    PendingResult() {
    }

    @Override
    public final void onResult(Object result) {
        this.value = result;
        this.ready = true;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final Object getValue() {
        return this.value;
    }
}
