/*
 * Checks how the app handles an incoming push and a tap on the notification it posts. push
 * imitates a GCM message with a broadcast, waits for the one notification it raises and checks the
 * unread-count broadcast sent with it. The tap test builds NotificationActivity with the extras a
 * notification carries, then reads which activities it starts.
 */
package com.evvalio.appinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.alnerix.ace.MainActivity;
import com.evvalio.appinbox.utils.StringConstants;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotification;

public class NotificationsTest extends AppTestBase {

    /**
     * Returns the shadow of the notification raised by one push with the given badge and data
     * JSON, after asserting that the app rebroadcast the badge as its unread count.
     */
    private ShadowNotification push(String badge, String data) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means the wait below can only end on this push's notification, so get(0)
        // is that notification.
        manager.cancelAll();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("badge", badge).putExtra("data", data));
        waitFor(() -> shadowOf(manager).size() == 1);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The newest broadcast is the one the app sent in reply, since the GCM intent was sent
        // before it.
        Intent unread = broadcasts.get(broadcasts.size() - 1);
        assertEquals(StringConstants.BC_EVENT_UPDATE_READ_COUNT, unread.getAction());
        assertEquals(badge, unread.getStringExtra(StringConstants.PUT_EX_UNREAD_COUNT));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        return shadowOf(notification);
    }

    @Test
    public void pushPostsANotificationAndTheUnreadCount() throws Exception {
        ShadowNotification message = push("3", "{\"msg\":\"Jazz tonight\",\"app_name\":\"Ace\",\"affiliate_msg_id\":\"102\",\"owner\":\"1\"}");
        assertEquals("Ace", message.getContentTitle());
        assertEquals("Jazz tonight", message.getContentText());

        // With owner "2" the text is a generic line naming app_name instead of msg, while owner
        // "1" above shows msg itself.
        ShadowNotification admin = push("4", "{\"msg\":\"Internal\",\"app_name\":\"Ace\",\"owner\":\"2\"}");
        assertEquals("You have a new message from Ace", admin.getContentText());

        // Data that is not JSON, or no data at all, still raises a notification with the fallback
        // title "App Inbox", and push still checks the badge broadcast.
        assertEquals("App Inbox", push("5", "not json").getContentTitle());
        assertEquals("App Inbox", push("6", null).getContentTitle());
    }

    @Test
    public void notificationTapOpensTheInboxAtItsMessageOrForAdminOnlyTheApp() {
        // The activity manager is made to report one running task, the state in which the tap
        // expectations below are checked.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numRunning = 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        NotificationActivity tap = Robolectric.buildActivity(NotificationActivity.class,
                new Intent().putExtra("put_ex_message_id", "102")).setup().get();
        // A tap on a message opens InboxActivity with that message's id, then MainActivity, in
        // that order, and NotificationActivity finishes.
        Intent inbox = shadowOf(tap).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), inbox.getComponent().getClassName());
        assertEquals("102", inbox.getStringExtra("put_ex_message_id"));
        assertEquals(MainActivity.class.getName(), shadowOf(tap).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tap.isFinishing());

        NotificationActivity admin = Robolectric.buildActivity(NotificationActivity.class,
                new Intent().putExtra("is_admin", true)).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(admin).getNextStartedActivity().getComponent().getClassName());
        // An admin tap starts MainActivity and nothing after it.
        assertNull(shadowOf(admin).getNextStartedActivity());
    }
}
