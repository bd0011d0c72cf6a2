package com.evvalio.appinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;

import com.evvalio.appinbox.sessions.SqliteObjectPersistor;
import com.evvalio.appinbox.sessions.events.SessionEndEvent;
import com.evvalio.appinbox.sessions.events.SessionEvent;
import com.evvalio.appinbox.sessions.events.crashes.AICrashSender;

import standin.StandInServer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.Test;

public class SessionsTest extends AppTestBase {

    /** Starts the app, flushes its session start and waits until the store is empty. */
    private Map<String, String> startSession() throws Exception {
        startApp();
        AppInbox.forceEventFlush();
        Map<String, String> sent = received("update_user_sessions", 1);
        waitFor(() -> AppInbox.sSessionJob.getEventCount() == 0 && !AppInbox.sSessionJob.isFlushing());
        return sent;
    }

    @Test
    public void eventsAreStoredAndSentOnAFlushOrOnceTenAreStored() throws Exception {
        Map<String, String> start = startSession();
        assertEquals("session_start", start.get("session_data[0][event]"));
        assertEquals(AppInbox.getSessionID(), start.get("session_data[0][id]"));
        assertEquals(userId(), start.get("user_id"));

        // Nine events stay in the store and send nothing. The tenth triggers a send of all ten, so
        // its end event sits at index 9.
        for (int i = 0; i < 9; i++) {
            AppInbox.sSessionJob.addEvent(new SessionEndEvent(System.currentTimeMillis()));
        }
        assertEquals(9, new SqliteObjectPersistor<SessionEvent>(app, "session_events").getObjectCount());
        assertEquals(1, server.received("update_user_sessions").size());
        AppInbox.sSessionJob.addEvent(new SessionEndEvent(System.currentTimeMillis()));
        Map<String, String> ten = received("update_user_sessions", 2);
        assertEquals("session_end", ten.get("session_data[9][event]"));
        waitFor(() -> AppInbox.sSessionJob.getEventCount() == 0);
    }

    @Test
    public void eventsBeyondOneBatchAndOneLoadAreAllSent() throws Exception {
        // The 55 events written before the start, plus the session start, make 56. That is more
        // than the 50 the store holds in memory at once, and every one must still reach the server
        // across the requests.
        SqliteObjectPersistor<SessionEvent> store = new SqliteObjectPersistor<>(app, "session_events");
        for (int i = 0; i < 55; i++) {
            store.writeObject(new SessionEndEvent(i * 1000L));
        }
        startSession();
        long sent = 0;
        for (Map<String, String> request : server.received("update_user_sessions")) {
            // Each event adds exactly one key ending in "[event]", so counting those keys counts
            // events.
            sent += request.keySet().stream().filter(key -> key.endsWith("[event]")).count();
        }
        assertEquals(56, sent);
    }

    @Test
    public void aFailedSendKeepsTheEventsAndAConnectivityChangeRetries() throws Exception {
        startSession();
        String oldSession = AppInbox.getSessionID();
        // Removing the user makes the server refuse sends, so the old session's end and the new
        // session's start both stay stored.
        StandInServer.User user = server.users.remove(userId());
        AppInbox.endSession();
        received("update_user_sessions", 2);
        assertEquals(2, AppInbox.sSessionJob.getEventCount());

        server.users.put(userId(), user);
        long connected = System.currentTimeMillis();
        // A connectivity broadcast retries the send within 5 s. The retry keeps the order: the old
        // session's end first, then the new session's start with the new id.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> AppInbox.sSessionJob.getEventCount() == 0);
        assertTrue(System.currentTimeMillis() - connected < 5000);
        List<Map<String, String>> sent = server.received("update_user_sessions");
        Map<String, String> retry = sent.get(sent.size() - 1);
        assertEquals("session_end", retry.get("session_data[0][event]"));
        assertEquals(oldSession, retry.get("session_data[0][id]"));
        assertEquals("session_start", retry.get("session_data[1][event]"));
        assertEquals(AppInbox.getSessionID(), retry.get("session_data[1][id]"));
        assertNotEquals(oldSession, AppInbox.getSessionID());
    }

    /**
     * Reports this app's process to the activity manager with the given importance, which is how
     * the tests move the app between background and foreground.
     */
    private void setImportance(int importance) {
        RunningAppProcessInfo process = new RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.uid = Process.myUid();
        process.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    @Test
    public void comingBackAfterTheTimeoutEndsTheSessionWhenItWentToTheBackground() throws Exception {
        startSession();
        String oldSession = AppInbox.getSessionID();
        // The timeout is shortened so that the 200 ms sleep below outlasts it.
        AppInbox.sSessionTimeout = 100;
        setImportance(RunningAppProcessInfo.IMPORTANCE_BACKGROUND);
        waitFor(() -> AppInbox.sBackgroundingTime != 0);
        long backgrounded = AppInbox.sBackgroundingTime;
        Thread.sleep(200);
        setImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

        Map<String, String> sent = received("update_user_sessions", 2);
        assertEquals("session_end", sent.get("session_data[0][event]"));
        // The end event is timed at the moment the app went to the background, in whole seconds: a
        // backgrounding time of 12345678 ms is sent as "12345".
        assertEquals(String.valueOf(backgrounded / 1000), sent.get("session_data[0][time]"));
        assertEquals(oldSession, sent.get("session_data[0][id]"));
        assertEquals("session_start", sent.get("session_data[1][event]"));
        assertNotEquals(oldSession, sent.get("session_data[1][id]"));
    }

    @Test
    public void aCrashReportSendsTheSessionEndAndCrashAndStopsTheScheduler() throws Exception {
        startSession();
        CrashReportData report = new CrashReportData();
        report.put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: boom");
        report.put(ReportField.THREAD_DETAILS, "id=1\nname=main\npriority=5\n");
        // The crash sender reports the session's end followed by a crash event.
        new AICrashSender().send(report);

        Map<String, String> sent = received("update_user_sessions", 2);
        assertEquals("session_end", sent.get("session_data[0][event]"));
        assertEquals("session_crash", sent.get("session_data[1][event]"));
        // After a crash report the scheduler no longer runs the job, so a new event stays stored
        // even after a forced flush and a 300 ms wait.
        AppInbox.sSessionJob.addEvent(new SessionEndEvent(System.currentTimeMillis()));
        AppInbox.forceEventFlush();
        Thread.sleep(300);
        assertEquals(1, AppInbox.sSessionJob.getEventCount());
    }
}
