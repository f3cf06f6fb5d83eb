/*
 * Thrown by record access when an id is outside the store's range.
 */
package com.jalrorel.sdk.android;

public class RecordIndexException extends BaseServiceException {
    public RecordIndexException() {
	}
    
    public RecordIndexException(final String message) {
        super(message);
    }
}
