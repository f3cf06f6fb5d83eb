package com.jalrorel.sdk.android;

public class RecordStoreNotFoundException extends BaseServiceException {
    public RecordStoreNotFoundException() {
    }
}
