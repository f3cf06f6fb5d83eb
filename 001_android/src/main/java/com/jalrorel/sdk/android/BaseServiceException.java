package com.jalrorel.sdk.android;

/** Error of the record store (J2ME RecordStoreException); unchecked. */
public class BaseServiceException extends RuntimeException {
    public BaseServiceException() {
    }

    public BaseServiceException(final String message) {
        super(message);
    }
}
