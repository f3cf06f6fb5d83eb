/*
 * Record storage kept as private app files: a header file holds the record count, version and
 * last-modified time, and each record has its own file named by adding "_" and its id. Stores are
 * shared by name through a static table with an open count, so each open needs a matching close.
 * When the count reaches zero, the store leaves the table and its listeners are dropped. Every
 * change raises the version, updates the time, rewrites the header and then notifies the
 * listeners. Ids start at 1 and a new record takes count plus one.
 */
package com.jalrorel.sdk.android;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class RecordStore
{
    /**
     * Open stores by name; its monitor also guards every store's file access.
     */
    private static final Hashtable openStores = new Hashtable();

    private static String fileSuffix = ".datrms";
    private static String logTag = "RS";

    private String storeName = null;
    private int recordCount = 0;
    private int version = 0;
    private long lastModified = 0;
    /**
     * Number of unmatched opens; most operations throw not-open while it is zero.
     */
    private int openCount = 0;
    /**
     * Listeners, each cast to GameSettings when notified.
     */
    private final Vector listeners = new Vector();

    private RecordStore(final String name, final boolean createIfNo) {
        storeName = name;
        recordCount = 0;
        version = 0;
        // Defaults for a new store; the header replaces them when the file exists.
        lastModified = System.currentTimeMillis();
        try {
            try {
                final FileInputStream fis = AppCtrl.context.openFileInput(storeName + fileSuffix);
                final DataInputStream dis = new DataInputStream(fis);
                try {
                    recordCount = dis.readInt();
                    version = dis.readInt();
                    lastModified = dis.readLong();
                } finally {
                    dis.close();
                }
                // An existing header means the store is loaded and nothing is written.
                return;
            }
            catch (FileNotFoundException ee) {
                // no header file yet: created below if allowed
            }
            catch (IOException e) { throw new BaseServiceException("" + e.getMessage()); }
        }
        catch (Exception ex) { throw new BaseServiceException("constr " + ex.getMessage()); }
        // With no header file, not-found is thrown unless creation is allowed; if it is, an empty
        // header is written straight away.
        if (!createIfNo) throw new RecordStoreNotFoundException();
        saveHeader();
    }
    
    public static RecordStore openRecordStore(final String recordStoreName, final boolean bCreate) {
        return openRecordStore(recordStoreName, bCreate, 0, true);
    }

    public static RecordStore openRecordStore(final String recordStoreName, final boolean bCreate, int auth, boolean bWritable) {
        // Names must be 1 to 32 characters and auth must be 0 or 1, or IllegalArgumentException is
        // thrown.
        if ((recordStoreName == null) || (recordStoreName.length() <= 0) || (recordStoreName.length() > 32)
            || (auth != 0 && auth != 1))
            throw new IllegalArgumentException();

        synchronized (openStores) {
            // Opening a name that is already open returns the same object and only raises its
            // count; bCreate matters only on the first open.
            RecordStore store = (RecordStore) openStores.get(recordStoreName);
            if (store == null) {
                store = new RecordStore(recordStoreName, bCreate);
                store.openCount = 1;
                openStores.put(recordStoreName, store);
            } else
                ++store.openCount;

            return store;
        }
    }
    
    /**
     * Mode 0 means added, 1 changed and 2 deleted; a null entry is skipped.
     */
    private void notifyListeners(final int mode, final int recordId) {
        synchronized (listeners) {
            for (int i = 0; i < listeners.size(); i++) {
                final GameSettings l = (GameSettings) listeners.elementAt(i);
                if (l != null) {
                    switch (mode) {
                    case 0:
                        l.recordAdded(this, recordId);
                        break;
                    case 1:
                        l.recordChanged(this, recordId);
                        break;
                    case 2:
                        l.recordDeleted(this, recordId);
                        break;
                    }
                }
            }
        }
    }

    public static void deleteRecordStore(String recordStoreName) throws RecordIndexException, RecordStoreNotOpenException {
        synchronized (openStores) {
            openStores.get(recordStoreName);
            // Opens without creating, so a missing store throws not-found, then deletes record
            // files 1 to count.
            final RecordStore store = openRecordStore(recordStoreName, false);
            for (int i = 1; i <= store.getNumRecords(); i++)
                store.deleteRecord(i);

            // Forces the count to 1 so the single close below takes the store out of the table,
            // whatever other opens were held.
            store.openCount = 1;

            store.closeRecordStore();
            AppCtrl.context.deleteFile(recordStoreName + fileSuffix);
        }
    }

    /**
     * Header layout: int count, int version, long time, 16 bytes in all. A write error is logged
     * and rethrown as BaseServiceException.
     */
    private void saveHeader() {
        try {
            final FileOutputStream fos = AppCtrl.context.openFileOutput(storeName + fileSuffix, Context.MODE_PRIVATE);
            final DataOutputStream dos = new DataOutputStream(fos);
            try {
                dos.writeInt(recordCount);
                dos.writeInt(version);
                dos.writeLong(lastModified);
                dos.flush();
            } finally {
                dos.close();
            }
        }
        catch (IOException e) {
            Log.e(logTag, "sRSI '" + storeName + "' w error!");
            throw new BaseServiceException("" + e.getMessage());
        }
    }

    public int addRecord(byte[] data, int offset, int numBytes) throws BaseServiceException {
        if (openCount <= 0) throw new RecordStoreNotOpenException();
        synchronized (openStores) {
            try {
                // The slice is copied first, so a bad offset or length fails before any file is
                // touched.
                byte[] rec = new byte[numBytes];
                System.arraycopy(data, offset, rec, 0, numBytes);
                // The new file uses id count+1: with 3 records it writes suffix "_4" and returns
                // 4.
                final FileOutputStream fos = AppCtrl.context.openFileOutput(storeName + fileSuffix + "_" + (recordCount + 1), Context.MODE_PRIVATE);
                try {
                    fos.write(rec);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // The count changes only after the data file has been written and closed.
                recordCount++;
                version++;
                lastModified = System.currentTimeMillis();
                saveHeader();
                // Listeners are called while the openStores lock is held.
                notifyListeners(0, recordCount);
            }
            catch (Exception e) { throw new BaseServiceException("aR " + e.getMessage());}
        }
        return recordCount;
    }

    public void closeRecordStore() throws RecordStoreNotOpenException {
        synchronized (openStores) {
            if (openCount <= 0) throw new RecordStoreNotOpenException();
            openCount--;
            
            // After the last close the store is gone from the table, so a later open builds a new
            // object from the header.
            if (openCount <= 0) {
                openStores.remove(storeName);
                listeners.removeAllElements();
            }
        }
    }

    public void deleteRecord(int recordId) throws RecordIndexException, RecordStoreNotOpenException {
        if (openCount <= 0) throw new RecordStoreNotOpenException();
        // Valid ids run from 1 to recordCount. Delete does not lower the count, so a deleted id
        // still passes this check and is never handed out again.
        if (recordId <= 0 || recordId > recordCount) throw new RecordIndexException();
        synchronized (openStores) {
            // Only the record's file is removed; recordCount stays the same.
            AppCtrl.context.deleteFile(storeName + fileSuffix + "_" + recordId);
            version++;
            lastModified = System.currentTimeMillis();
            saveHeader();
            notifyListeners(2, recordId);
        }
    }

    public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws BaseServiceException {
        if (openCount <= 0) throw new RecordStoreNotOpenException();
        if (recordId <= 0 || recordId > recordCount) throw new RecordIndexException();
        synchronized (openStores) {
            try {
                // Replaces the whole record file with the given slice.
                final FileOutputStream fos = AppCtrl.context.openFileOutput(storeName + fileSuffix + "_" + recordId, Context.MODE_PRIVATE);
                try {
                    fos.write(newData, offset, numBytes);
                    fos.flush();
                } finally {
                    fos.close();
                }
                version++;
                lastModified = System.currentTimeMillis();
                saveHeader();
                notifyListeners(1, recordId);
            }
            catch (Exception e) { throw new BaseServiceException("sR " + e.getMessage());}
        }
    }

    public int getNumRecords() throws RecordStoreNotOpenException {
        if (openCount <= 0) throw new RecordStoreNotOpenException();
        return recordCount;
    }

    public byte[] getRecord(int recordId) throws BaseServiceException {
        if (openCount <= 0) throw new RecordStoreNotOpenException();
        // Reading a deleted id ends in file-not-found, rethrown as BaseServiceException.
        if (recordId <= 0 || recordId > recordCount) throw new RecordIndexException();
        synchronized (openStores) {
            byte data[];
            try {
                final FileInputStream fis = AppCtrl.context.openFileInput(storeName + fileSuffix + "_" + recordId);

                final DataInputStream dis = new DataInputStream(fis);
                try {
                    // The buffer is sized by available() and then filled with readFully.
                    data = new byte[dis.available()];
                    dis.readFully(data);
                } finally {
                    dis.close();
                }
            }
            catch (java.io.FileNotFoundException e) {
                e.printStackTrace();
                throw new BaseServiceException("gR FNF " + e.getMessage());
            }
            catch (Exception e) {
                throw new BaseServiceException("gR " + e.getMessage());
            }
            return data;
        }
    }
}
