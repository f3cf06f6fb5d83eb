package com.jalrorel.sdk.android;

/** Listener of record changes in a RecordStore (J2ME RecordListener). */
public interface GameSettings {
    public void recordAdded(RecordStore store, int recordId);

    public void recordChanged(RecordStore store, int recordId);

    public void recordDeleted(RecordStore store, int recordId);
}
