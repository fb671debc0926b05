package com.sollemex.rtscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.sollemex.rtscanner.DataBase.ActivationRecord;
import com.sollemex.rtscanner.DataBase.ActivationRecordDatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivationRecordActivityTest {

    @Test
    public void listsRecordsAndOpensOne() {
        ActivationRecordDatabaseManager db = new ActivationRecordDatabaseManager(RuntimeEnvironment.getApplication());
        db.insert(new ActivationRecord(7, "0123456789abcdef", "RT.18", "CODE", "card", "pwd", "Li", "138", "dealer", "", "2026-12-12"));
        ActivationRecordActivity activity = Robolectric.buildActivity(ActivationRecordActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lstView);
        shadowOf(list).populateItems();
        assertEquals(1, list.getCount());
        TextView serial = list.getChildAt(0).findViewById(R.id.tv_serial);
        assertEquals("0123456789abcdef", serial.getText().toString());
        assertTrue(shadowOf(list).performItemClick(0));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("7", next.getStringExtra("uid"));
    }
}
