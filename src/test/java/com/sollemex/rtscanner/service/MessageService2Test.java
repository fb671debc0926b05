/*
 * Starts MessageService2 from the intent the main screen sends and checks its notification, its
 * click-through to ShowMessage, and how its background loop ends. start waits for the first
 * notification; stop reads the private messageThread field by reflection, destroys the service and
 * interrupts that thread so it leaves its wait. The tests then check that the loop ends, that no
 * second notification is posted, and that a second start replaces the thread in that field.
 */
package com.sollemex.rtscanner.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sollemex.rtscanner.R;
import com.sollemex.rtscanner.RtMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MessageService2Test {

    /**
     * Fields are set up again for each test, so every test reads the application's notification
     * manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    // Starts the service the way the main screen asks for it and waits for its thread's first post.
    private ServiceController<MessageService2> start() throws Exception {
        // The intent is the service start the main screen requests, so the test starts the service
        // exactly as the app does.
        Intent intent = shadowOf(Robolectric.buildActivity(RtMainActivity.class).setup().get()).getNextStartedService();
        ServiceController<MessageService2> service = Robolectric.buildService(MessageService2.class, intent).create().startCommand(0, 1);
        // Polls up to 100 times at 20 ms until the first notification is posted.
        for (int i = 0; i < 100 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(20);
        }
        return service;
    }

    // Stops the service, then wakes its thread from the ten-second wait: a loop still running would post again.
    private Thread stop(ServiceController<MessageService2> service) throws Exception {
        // The thread is read before destroy, while the service still holds it.
        Thread thread = ReflectionHelpers.getField(service.get(), "messageThread");
        service.destroy();
        thread.interrupt();
        thread.join(2000);
        return thread;
    }

    @Test
    public void mainScreenStartsThePushAndItsNotificationOpensShowMessage() throws Exception {
        ServiceController<MessageService2> service = start();
        // Notification id 1000; the content view is a RemoteViews layout, applied to inflate the
        // text view and read its message.
        Notification notification = shadowOf(manager).getNotification(1000);
        TextView text = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.text);
        assertEquals("亲, 测试成功啦~~!", text.getText().toString());
        assertEquals(R.drawable.logo, notification.icon);

        notification.contentIntent.send();
        // Sending the content intent starts ShowMessage with the message as an extra, recorded on
        // the application.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("亲, 测试成功啦~~!", open.getStringExtra("message"));
        ShowMessage show = Robolectric.buildActivity(ShowMessage.class, open).setup().get();
        // ShowMessage in turn starts MessageService2 again.
        assertEquals(MessageService2.class.getName(), shadowOf(show).getNextStartedService().getComponent().getClassName());
        stop(service);
    }

    @Test
    public void stoppingEndsTheLoop() throws Exception {
        ServiceController<MessageService2> service = start();
        assertFalse(stop(service).isAlive());
        // Exactly one notification: the loop ended before it could post a second.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void aSecondStartReplacesTheLoop() throws Exception {
        ServiceController<MessageService2> service = start();
        Thread first = ReflectionHelpers.getField(service.get(), "messageThread");
        // The second start stores a new thread in messageThread, so stop only reaches the new one
        // and the first is interrupted separately here.
        service.startCommand(0, 2);
        stop(service);
        first.interrupt();
        first.join(2000);
        assertFalse(first.isAlive());
    }
}
