package com.jalrorel.sdk.android;

public class RecordStoreNotOpenException extends BaseServiceException {
    public RecordStoreNotOpenException() {
    }
}
