/*
 * Runs MessageService under WaitsRunner, with the service's inner classes instrumented, so the
 * test can watch and end the waits its loop asks for. Waits.asked yields each wait duration
 * requested and Waits.ends.release lets a wait finish. One test checks the ten-minute wait, then
 * the notification and its ShowMessage target; the other checks that a second start ends the first
 * loop and destroy ends the second.
 */
package com.sollemex.rtscanner.service;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sollemex.rtscanner.WaitsRunner;
import com.sollemex.rtscanner.WaitsRunner.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(WaitsRunner.class)
@Config(instrumentedPackages = "com.sollemex.rtscanner.service.MessageService$")
public class MessageServiceTest {

    @Test
    public void postsTheServerMessageAfterItsTenMinuteWait() throws Exception {
        MessageService service = Robolectric.buildService(MessageService.class).create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // 600 * 1000 ms is the ten-minute wait; nothing is posted before it ends.
        assertEquals(Long.valueOf(600 * 1000), Waits.asked.poll(5, SECONDS));
        assertEquals(0, shadowOf(manager).size());

        Waits.ends.release();
        // A second requested wait means the loop finished its first round, so the notification is
        // already posted.
        assertNotNull(Waits.asked.poll(5, SECONDS)); // the loop waits again: its message is out
        Notification notification = shadowOf(manager).getNotification(1000);
        assertEquals("奥巴马宣布,本拉 登兄弟挂了!yes!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ShowMessage.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The loop is ended by clearing isrunning and interrupting it, so no thread outlives the
        // test.
        MessageService.messagethread thread = ReflectionHelpers.getField(service, "messagethread");
        thread.isrunning = false;
        thread.interrupt();
    }

    @Test
    public void aSecondStartReplacesTheLoopAndStoppingEndsIt() throws Exception {
        ServiceController<MessageService> controller = Robolectric.buildService(MessageService.class).create().startCommand(0, 1);
        Thread first = ReflectionHelpers.getField(controller.get(), "messagethread");
        assertNotNull(Waits.asked.poll(5, SECONDS));
        // The second start replaces messagethread; the first thread must end on its own within two
        // seconds, since the test never interrupts it.
        controller.startCommand(0, 2);
        Thread second = ReflectionHelpers.getField(controller.get(), "messagethread");
        first.join(2000);
        assertFalse(first.isAlive());
        assertNotNull(Waits.asked.poll(5, SECONDS));
        // destroy alone must end the second thread.
        controller.destroy();
        second.join(2000);
        assertFalse(second.isAlive());
    }
}
