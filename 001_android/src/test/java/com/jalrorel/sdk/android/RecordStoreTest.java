package com.jalrorel.sdk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {
    private static final byte[] A = { 1, 2, 3 }, B = { 4, 5 }, C = { 6 };

    @Before
    public void setUp() {
        AppCtrl.context = Robolectric.buildActivity(Activity.class).get();
    }

    @Test
    public void recordsAreKeptAcrossCloseAndReopen() {
        RecordStore rs = RecordStore.openRecordStore("save", true);
        assertEquals(1, rs.addRecord(A, 0, A.length));
        rs.setRecord(1, C, 0, C.length);
        assertEquals(2, rs.addRecord(B, 0, B.length));
        rs.closeRecordStore();

        rs = RecordStore.openRecordStore("save", false);
        assertEquals(2, rs.getNumRecords());
        assertArrayEquals(C, rs.getRecord(1));
        assertArrayEquals(B, rs.getRecord(2));
        rs.closeRecordStore();

        RecordStore.deleteRecordStore("save");
        try {
            RecordStore.openRecordStore("save", false);
            fail();
        } catch (RecordStoreNotFoundException e) {
        }
    }

    @Test
    public void closedStoreAndBadIdsAreErrors() {
        RecordStore rs = RecordStore.openRecordStore("err", true);
        rs.addRecord(A, 0, A.length);
        for (int id : new int[] { 0, 2 }) {
            try {
                rs.getRecord(id);
                fail();
            } catch (RecordIndexException e) {
            }
            try {
                rs.setRecord(id, B, 0, B.length);
                fail();
            } catch (RecordIndexException e) {
            }
        }
        rs.closeRecordStore();
        try {
            rs.getRecord(1);
            fail();
        } catch (RecordStoreNotOpenException e) {
        }
        try {
            rs.addRecord(B, 0, B.length);
            fail();
        } catch (RecordStoreNotOpenException e) {
        }
        try {
            rs.closeRecordStore();
            fail();
        } catch (RecordStoreNotOpenException e) {
        }
    }

    @Test
    public void anImageRecordWithNoCacheNameReadsBackEqual() throws Exception {
        ComponentRecord icon = new ComponentRecord("http://127.0.0.1/icon.png", 16, 16, null);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataWriter out = new DataWriter(bos);
        icon.write(out);
        out.close();
        SdkUtils.writeRecord("icon", bos.toByteArray());

        ComponentRecord read = ComponentRecord.read(SdkUtils.openRecordReader("icon"));
        assertTrue(icon.equals(read));
        assertFalse(icon.equals(new ComponentRecord(icon.url, 16, 16, "icon")));
        assertFalse(new ComponentRecord(null, 16, 16, null).equals(read));
    }
}
