/*
 * Runs the scan history screen over two records written straight to the database. It checks the
 * first row's id, decoded content and time, deletes one row through the context menu, then clears
 * the rest, which closes the screen. It then checks that deleteDB drops the table and that the
 * back button finishes a fresh screen.
 */
package com.sollemex.rtscanner;

import static com.sollemex.rtscanner.ActivationRecordActivityTest.confirm;
import static com.sollemex.rtscanner.ActivationRecordActivityTest.contextItem;
import static com.sollemex.rtscanner.ActivationRecordActivityTest.list;
import static com.sollemex.rtscanner.ActivationRecordActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.sollemex.rtscanner.DataBase.ScannerRecord;
import com.sollemex.rtscanner.DataBase.ScannerRecordDatabaseManager;
import com.sollemex.rtscanner.DataBase.ScannerRecordSQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanRecordActivityTest {

    @Test
    public void listsScansDeletesOneClearsAllAndGoesBack() throws Exception {
        ScannerRecordDatabaseManager db = new ScannerRecordDatabaseManager(RuntimeEnvironment.getApplication());
        // the scanner stores the text's GBK bytes as ISO-8859-1 characters
        db.insert(new ScannerRecord(1, new String("序列号:RT.T.18.00-1".getBytes("GBK"), "ISO-8859-1"), "2026-12-01 10:00"));
        db.insert(new ScannerRecord(2, "x:y", "2026-12-02 11:00"));
        ScanRecordActivity activity = Robolectric.buildActivity(ScanRecordActivity.class).setup().get();
        ListView list = list(activity, R.id.lstView_scanrecord);
        View row = list.getChildAt(0);
        // The row shows 序列号:RT.T.18.00-1 again, so the screen turns the stored ISO-8859-1
        // characters back into the GBK-decoded text.
        assertEquals("1 序列号:RT.T.18.00-1 2026-12-01 10:00", text(row, R.id.tv_scan_id) + " " + text(row, R.id.tv_scan_content) + " " + text(row, R.id.tv_scan_time));

        // Menu.FIRST deletes the pressed row and Menu.FIRST + 1 clears everything; each acts only
        // once its confirm dialog is answered.
        contextItem(activity, list, 0, Menu.FIRST);
        confirm("确定要删除吗？");
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        // Fetched again so that the count reflects the rows shown after the delete.
        list = list(activity, R.id.lstView_scanrecord);
        assertEquals(1, list.getCount());
        assertEquals("x:y", text(list.getChildAt(0), R.id.tv_scan_content));

        contextItem(activity, list, 0, Menu.FIRST + 1);
        confirm("确定要清空记录吗？");
        // Clearing empties the table and also finishes the screen.
        assertTrue(db.query("").isEmpty());
        assertTrue(activity.isFinishing());

        // deleteDB(name) drops the table
        ScannerRecordSQLiteHelper helper = new ScannerRecordSQLiteHelper(RuntimeEnvironment.getApplication());
        helper.deleteDB(ScannerRecordSQLiteHelper.DBNAME);
        // sqlite_master holds one row per table, so zero rows with that name means the table is
        // gone.
        assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "sqlite_master", "name=?", new String[] { helper.TABLENAME }));

        ScanRecordActivity again = Robolectric.buildActivity(ScanRecordActivity.class).setup().get();
        again.findViewById(R.id.img_scanrecord_btnBack).performClick();
        assertTrue(again.isFinishing());
    }
}
