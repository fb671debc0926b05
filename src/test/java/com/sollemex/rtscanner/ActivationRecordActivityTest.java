/*
 * Robolectric tests of the activation record list. Records inserted through
 * ActivationRecordDatabaseManager appear as rows, tapping a row opens ActivationInfoActivity with
 * all ten fields, and context menu items delete one record or clear them all. Helpers drive the
 * framework by hand: contextItem builds the menu info a long press would attach, confirm checks
 * the dialog text, presses its positive button and drains the main looper, and list forces row
 * creation so getChildAt works without a real layout pass.
 */
package com.sollemex.rtscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollemex.rtscanner.DataBase.ActivationRecord;
import com.sollemex.rtscanner.DataBase.ActivationRecordDatabaseManager;
import com.sollemex.rtscanner.DataBase.ActivationRecordSQLiteHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivationRecordActivityTest {

    /**
     * Each test inserts through this manager before building the activity, so the rows exist when
     * the activity creates its list.
     */
    private final ActivationRecordDatabaseManager db = new ActivationRecordDatabaseManager(RuntimeEnvironment.getApplication());

    /** Long-presses a row of the list and picks a context menu item, as the framework does. */
    static void contextItem(Activity activity, ListView list, int position, int itemId) {
        // The row view, position and id all come from position, which matches a list whose ids are
        // row numbers.
        final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position);
        // Overriding getMenuInfo gives the activity the same info that a real long press would
        // attach to the item.
        activity.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
    }

    /** Presses 确定 on the confirm dialog. */
    static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the click posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView list(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        // populateItems creates the row views, so getChildAt returns rows without a real layout.
        shadowOf(list).populateItems();
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRecordsAndShowsEveryFieldOfATappedOne() {
        db.insert(new ActivationRecord(1, "00000000000000a1", "RT.T.18.00", "CODE1", "card1", "pwd1", "李明", "13800000001", "dealer", "2026-12-01"));
        db.insert(new ActivationRecord(2, "00000000000000b2", "RT.T.19.00", "CODE2", "card2", "pwd2", "王芳", "13800000002", "dealer", "2026-12-02"));
        ActivationRecordActivity activity = Robolectric.buildActivity(ActivationRecordActivity.class).setup().get();
        ListView list = list(activity, R.id.lstView);
        assertEquals(2, list.getCount());
        View row = list.getChildAt(1);
        // Row 1 is the second inserted record, and its row shows the id, serial and activation
        // time.
        assertEquals("2 00000000000000b2 2026-12-02", text(row, R.id.tv_id) + " " + text(row, R.id.tv_serial) + " " + text(row, R.id.tv_activationtime));

        // Clicking row 1 must start an intent that, when passed to ActivationInfoActivity, shows
        // that record.
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        ActivationInfoActivity info = Robolectric.buildActivity(ActivationInfoActivity.class, next).setup().get();
        int[] ids = { R.id.tv_show_activationid, R.id.tv_show_serialnumber, R.id.tv_show_activationversion, R.id.tv_show_activationcode,
                R.id.tv_show_activationcardid, R.id.tv_show_activationcardpwd, R.id.tv_show_activationcustomerName,
                R.id.tv_show_activationmobliePhone, R.id.tv_show_activationloginName, R.id.tv_show_activationtime };
        StringBuilder shown = new StringBuilder();
        for (int id : ids) {
            shown.append(((TextView) info.findViewById(id)).getText()).append('|');
        }
        // Fields appear in the order of ids, each followed by |, matching the record's ten
        // constructor arguments in order.
        assertEquals("2|00000000000000b2|RT.T.19.00|CODE2|card2|pwd2|王芳|13800000002|dealer|2026-12-02|", shown.toString());
        info.findViewById(R.id.img_activationInfo_btnBack).performClick();
        // Each back button is expected to finish its own activity.
        assertTrue(info.isFinishing());
        activity.findViewById(R.id.img_activationrecord_btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteRemovesTheConfirmedRowAndClearEmptiesAndCloses() {
        db.insert(new ActivationRecord(1, "00000000000000a1", "RT.T.18.00", "CODE1", "", "", "", "", "dealer", "2026-12-01"));
        db.insert(new ActivationRecord(2, "00000000000000b2", "RT.T.19.00", "CODE2", "", "", "", "", "dealer", "2026-12-02"));
        ActivationRecordActivity activity = Robolectric.buildActivity(ActivationRecordActivity.class).setup().get();
        // Menu item 1 on row 0 asks for confirmation to delete that record.
        contextItem(activity, list(activity, R.id.lstView), 0, 1);
        confirm("确定要删除吗？");
        assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
        ListView list = list(activity, R.id.lstView);
        assertEquals(1, list.getCount());
        // Only the second record remains, now at row 0.
        assertEquals("2", text(list.getChildAt(0), R.id.tv_id));

        // Menu item 2 clears every record after its own prompt, then finishes the activity.
        contextItem(activity, list, 0, 2);
        confirm("确定要清空记录吗？");
        assertTrue(db.query("").isEmpty());
        assertTrue(activity.isFinishing());

        // deleteDB(name) drops the table
        ActivationRecordSQLiteHelper helper = new ActivationRecordSQLiteHelper(RuntimeEnvironment.getApplication());
        helper.deleteDB(ActivationRecordSQLiteHelper.DBNAME);
        // queryNumEntries on sqlite_master with the table's name returns 0 only when no table of
        // that name exists.
        assertEquals(0, DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "sqlite_master", "name=?", new String[] { helper.TABLENAME }));
    }
}
