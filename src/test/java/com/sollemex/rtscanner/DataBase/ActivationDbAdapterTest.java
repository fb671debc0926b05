/*
 * Uses ActivationDbAdapter on the Robolectric application's database to create, read, update and
 * delete activation records, and checks that a null column makes the insert fail.
 */
package com.sollemex.rtscanner.DataBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivationDbAdapterTest {

    @Test
    public void storesReadsUpdatesAndDeletesRecords() {
        ActivationDbAdapter adapter = new ActivationDbAdapter(RuntimeEnvironment.getApplication()).open();
        long first = adapter.createDiary("00000000000000a1", "RT.T.18.00", "CODE1", "李明", "13800000001", "dealer", "secret");
        long second = adapter.createDiary("00000000000000b2", "RT.T.19.00", "CODE2", "王芳", "13800000002", "dealer", "secret");
        // getAllNotes returns both inserted rows.
        assertEquals(2, adapter.getAllNotes().getCount());

        assertTrue(adapter.updateDiary(second, "00000000000000c3", "RT.T.20.00", "CODE3", "王芳", "13800000003", "dealer", "secret"));
        Cursor row = adapter.getDiary(second);
        // Columns 1, 2, 3 and 5 hold serial, version, code and phone, in the order createDiary and
        // updateDiary take them; column 4 holds the name.
        assertEquals("00000000000000c3 RT.T.20.00 CODE3 13800000003", row.getString(1) + " " + row.getString(2) + " " + row.getString(3) + " " + row.getString(5));
        // Column 8 holds a time written as year年month月day日hour时minute分.
        assertTrue(row.getString(8).matches("\\d{4}年\\d{1,2}月\\d{1,2}日\\d{1,2}时\\d{1,2}分"));
        // Updating an id that does not exist, such as 99, returns false.
        assertFalse(adapter.updateDiary(99, "x", "x", "x", "x", "x", "x", "x"));

        assertTrue(adapter.deleteDiary(first));
        // Deleting a row that is already gone returns false.
        assertFalse(adapter.deleteDiary(first));
        assertEquals(1, adapter.getAllNotes().getCount());
        // every column but id is NOT NULL: a missing value is refused
        assertEquals(-1, adapter.createDiary("00000000000000d4", "RT.T.18.00", null, "", "", "dealer", "secret"));
        adapter.close();
    }
}
