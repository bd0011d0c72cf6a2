/*
 * Checks the pieces under the session code: the job scheduler's queueing, SessionJob without a
 * user id, the SQLite object store, the numbering and durations of session events, and the
 * landscape scaling in Dim. Jobs made by job() record their names in ran as they run, so the tests
 * can check order and repeats.
 */
package com.evvalio.appinbox.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.DisplayMetrics;

import com.evvalio.appinbox.AppTestBase;
import com.evvalio.appinbox.InboxActivity;
import com.evvalio.appinbox.sessions.events.CrashEvent;
import com.evvalio.appinbox.sessions.events.SessionEndEvent;
import com.evvalio.appinbox.sessions.events.SessionEvent;
import com.evvalio.appinbox.sessions.events.SessionStartEvent;
import com.evvalio.appinbox.utils.Dim;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppTestBase {
    /**
     * Synchronized because jobs add to it on the scheduler's thread while the test thread reads
     * it.
     */
    private final List<String> ran = Collections.synchronizedList(new ArrayList<>());

    /**
     * Builds a job that only records its name. Jobs with equal ids count as the same job, so a
     * later one replaces an earlier one still pending.
     */
    private Job job(String name, int id, int interval) {
        return new Job(name, interval) {
            @Override
            protected void runJob() {
                ran.add(name);
            }

            @Override
            protected int getJobId() {
                return id;
            }
        };
    }

    @Test
    public void schedulerReplacesPendingJobsRunsUrgentOnesFirstRepeatsAndTerminates() throws Exception {
        JobScheduler scheduler = new JobScheduler();
        scheduler.start();
        // The blocker keeps the scheduler busy until release, so the jobs added in the meantime
        // all wait in the queue together.
        CountDownLatch running = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        Job blocker = new Job("blocker", 50) {
            @Override
            protected void runJob() {
                ran.add("blocker");
                running.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }

            @Override
            protected int getJobId() {
                return 9;
            }
        };
        scheduler.addJob(blocker);
        running.await();
        scheduler.addJob(job("first", 1, 0));
        // It has the same id 1 as "first", so it takes first's place and "first" never runs.
        scheduler.addJob(job("replacement", 1, 0));
        scheduler.addJob(job("later", 2, 0));
        // Added last, yet it runs right after the blocker, ahead of the jobs already pending.
        scheduler.addUrgentJob(job("urgent", 3, 0));
        // The recurring blocker is removed while it runs, so it does not come back.
        scheduler.removeJob(blocker);
        release.countDown();
        waitFor(() -> ran.size() == 4);
        assertEquals(Arrays.asList("blocker", "urgent", "replacement", "later"), ran);

        // An interval of 50 makes the job come back, and it runs at least three times.
        scheduler.addJob(job("recurring", 4, 50));
        waitFor(() -> Collections.frequency(ran, "recurring") >= 3);
        assertEquals(1, Collections.frequency(ran, "blocker"));
        // TerminateJob is queued like any other job and stops the scheduler. waitForExit then
        // returns, and the handler ends up null.
        scheduler.addJob(new TerminateJob(scheduler));
        scheduler.waitForExit();
        waitFor(() -> scheduler.mHandler == null);
    }

    @Test
    public void withoutAUserIdTheSessionJobWaitsForItsRetryInsteadOfQueueingItselfAgain() throws Exception {
        // Captures the jobs SessionJob hands to its scheduler instead of running them.
        List<Job> queued = new ArrayList<>();
        SessionJob sessions = new SessionJob(app);
        sessions.setScheduler(new JobScheduler() {
            @Override
            public void addJob(Job job) {
                queued.add(job);
            }
        });
        // Adds enough events to reach the send threshold. The jobs queued while adding them are
        // dropped afterwards, so only the effect of run() is checked.
        for (int i = 0; i < SessionJob.MIN_EVENTS_FOR_SEND; i++) {
            sessions.addEvent(new SessionEndEvent(i * 1000L));
        }
        queued.clear();
        // Run with no user id set, the job neither requeues itself nor sends, so every event stays
        // stored.
        sessions.run();
        assertTrue(queued.isEmpty());
        assertEquals(SessionJob.MIN_EVENTS_FOR_SEND, sessions.getEventCount());
    }

    @Test
    public void persistorDropsUnreadableRowsLoadsAtMostFiftyAndRemovesOnlyStoredEvents() throws Exception {
        SqliteObjectPersistor<SessionEvent> store = new SqliteObjectPersistor<>(app, "rules");
        ContentValues unreadable = new ContentValues();
        // Writes a row whose bytes are not a stored object straight into the store's table,
        // tf_rules.
        unreadable.put("data", new byte[] {1, 2, 3});
        store.getWritableDatabase().insert("tf_rules", null, unreadable);
        store.writeObject(new SessionEndEvent(1000));
        // A fresh store loads only the readable event, and the table is left with one row, so the
        // unreadable row was deleted.
        assertEquals(1, new SqliteObjectPersistor<SessionEvent>(app, "rules").getObjectCount());
        assertEquals(1, DatabaseUtils.queryNumEntries(store.getReadableDatabase(), "tf_rules"));

        for (int i = 0; i < 55; i++) {
            store.writeObject(new SessionEndEvent(i * 1000L));
        }
        SqliteObjectPersistor<SessionEvent> reloaded = new SqliteObjectPersistor<>(app, "rules");
        // 56 rows are stored, but a load keeps only MAX_IN_MEMORY_ITEMS of them in memory.
        assertEquals(SqliteObjectPersistor.MAX_IN_MEMORY_ITEMS, reloaded.getObjectCount());
        // Removing an event that did not come from a load returns -1.
        assertEquals(-1, reloaded.removeObjects(new SessionEvent[] {new SessionEndEvent(0)}));
    }

    @Test
    public void sequenceRestartsAtEachStartAndDurationCountsFromTheSessionStart() {
        SessionEvent.setSessionStartEventTimeToNow();
        Map<String, Object> start = new SessionStartEvent(app).toMap();
        // The start event's timestamp minus its duration gives the session start in seconds.
        long sessionStart = (Long) start.get("timestamp") - (Long) start.get("duration");
        // Sets the end half a second past 42 s after the start. Its duration comes out as 42, so
        // only whole seconds count. Events are numbered 0, 1, 2 from the start, and a new start
        // resets the count to 0.
        Map<String, Object> end = new SessionEndEvent((sessionStart + 42) * 1000 + 500).toMap();
        Map<String, Object> crash = new CrashEvent(System.currentTimeMillis(), "trace", "main").toMap();
        assertEquals(42L, end.get("duration"));
        assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(start.get("sequence_number"),
                end.get("sequence_number"), crash.get("sequence_number")));
        assertEquals(0, new SessionStartEvent(app).toMap().get("sequence_number"));
    }

    @Test
    public void landscapeScalesBothSidesByTheShorterOne() {
        // The landscape qualifier makes the display wider than it is high.
        RuntimeEnvironment.setQualifiers("+land");
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        DisplayMetrics metrics = new DisplayMetrics();
        inbox.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        assertTrue(metrics.heightPixels < metrics.widthPixels);
        assertTrue(Dim.isLandscape);
        // In landscape both multipliers divide the height, the shorter side, by their own
        // reference.
        assertEquals(metrics.heightPixels / Dim.wReference, Dim.wMultiplier, 0.0001f);
        assertEquals(metrics.heightPixels / Dim.hReference, Dim.hMultiplier, 0.0001f);
    }
}
