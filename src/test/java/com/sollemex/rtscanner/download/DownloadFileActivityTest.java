/*
 * Follows downloads from the list screen reached through the main screen, against the running
 * service. The first test presses the first row's button, then replays main-looper tasks one at a
 * time, recording each distinct button and size text until 已下载, and finally compares the saved
 * file with its source under stubs/services/downloads. The second puts its own Handler on the
 * DownloadManager instance and queues a file the host lacks ahead of file 2, checking that the
 * failure is posted and the next download still runs.
 */
package com.sollemex.rtscanner.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sollemex.rtscanner.R;
import com.sollemex.rtscanner.RtMainActivity;
import com.sollemex.rtscanner.RunningStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileActivityTest {

    @BeforeClass
    public static void standIn() throws Exception {
        RunningStandIn.start();
    }

    /**
     * The place where a finished download is expected: RtScanner/download under external storage.
     */
    private static File saved(String name) {
        return new File(Environment.getExternalStorageDirectory(), "RtScanner/download/" + name);
    }

    @Test
    public void pressingDownloadTakesTheRowThroughQueuedAndDownloadingToDone() throws Exception {
        RtMainActivity main = Robolectric.buildActivity(RtMainActivity.class).setup().get();
        main.findViewById(R.id.Ly_ritumain_Wenwz).performClick();
        DownloadFileActivity screen = Robolectric.buildActivity(DownloadFileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = screen.findViewById(R.id.listview);
        shadowOf(list).populateItems();
        assertEquals(3, list.getCount());
        TextView name = list.getChildAt(0).findViewById(R.id.tv_download_app_name);
        TextView size = list.getChildAt(0).findViewById(R.id.tv_download_app_size);
        Button button = list.getChildAt(0).findViewById(R.id.btn_download_download_btn);
        assertEquals("RtScanner-manual.txt", name.getText().toString());
        assertEquals("下载", button.getText().toString());

        button.performClick();
        // the row as the user sees it after each message the manager posts
        List<String> shown = new ArrayList<>();
        // Read right after the click, before any main-looper task runs, so this is the queued
        // state.
        shown.add(button.getText() + " " + size.getText());
        // Up to 500 rounds of 10 ms, each running one posted task and adding the row only when its
        // text changed, so shown holds each state once, in order.
        for (int i = 0; i < 500 && !shown.get(shown.size() - 1).startsWith("已下载"); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).runOneTask();
            String row = button.getText() + " " + size.getText();
            if (!row.equals(shown.get(shown.size() - 1))) {
                shown.add(row);
            }
        }
        assertEquals("排队中 0.0%", shown.get(0));
        // At least one in-between text with a percentage from 1 to 99 must appear; the whole list
        // serves as the failure message.
        assertTrue(shown.toString(), shown.stream().anyMatch(row -> row.matches("下载中 [1-9]\\d?\\.\\d+%")));
        assertEquals("已下载 100.0%", shown.get(shown.size() - 1));
        assertFalse(button.isEnabled());
        assertArrayEquals(Files.readAllBytes(new File("stubs/services/downloads/RtScanner-manual.txt").toPath()), Files.readAllBytes(saved("RtScanner-manual.txt").toPath()));
    }

    @Test
    public void aFailedDownloadGoesBackToNotDownloadedAndTheQueueGoesOn() throws Exception {
        List<String> posted = new ArrayList<>();
        DownloadManager manager = DownloadManager.getInstance();
        // Handler() binds to this thread's looper, the main one, so its messages are handled only
        // when the test idles that looper below.
        manager.setHandler(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                DownloadFile file = (DownloadFile) msg.obj;
                posted.add(file.downloadID + ":" + file.downloadState + ":" + file.downloadSize);
            }
        });
        DownloadFile gone = new DownloadFile();
        gone.downloadID = 9; // not (or no longer) on the download host
        gone.downloadSize = 5;
        DownloadFile faq = new DownloadFile();
        faq.downloadID = 2;
        manager.startDownload(gone);
        manager.startDownload(faq);
        // Polls for up to 500 × 10 ms = 5 s until file 2 reports state 3 with its 413 bytes.
        for (int i = 0; i < 500 && !posted.contains("2:3:413"); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // The missing file's post comes first, with state 0 and size 0 (down from the 5 set
        // above), and only then does file 2 post.
        assertEquals("9:0:0", posted.get(0));
        assertEquals("2:2:0", posted.get(1));
        assertEquals("2:3:413", posted.get(posted.size() - 1));
        assertTrue(saved("activation-faq.txt").isFile());
    }
}
