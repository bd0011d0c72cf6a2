package com.evvalio.appinbox.sessions;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.evvalio.appinbox.sessions.events.SessionEvent;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.BooleanUtils;
import com.evvalio.appinbox.utils.StringConstants;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects session events in a local SQLite store and posts them to the "update_user_sessions"
 * endpoint in batches of at most 50, rescheduling itself while enough events remain.
 */
public class SessionJob extends SchedulerAwareJob implements ConnectionStateWatcher.IConnectivityListener {
    private static final String TAG = SessionJob.class.getSimpleName();
    /**
     * Do not send events unless we have at least this many available
     */
    static final int MIN_EVENTS_FOR_SEND = 10;

    /**
     * Do not send more than 50 events at a time
     */
    private static final int MAX_EVENTS_FOR_SEND = 50;

    /**
     * Recurrent interval to force this job to run again after a failed send-attempt
     */
    private static final int WAIT_TIME_ON_FAILURE = 10000;

    /**
     * Events are constantly appended to this data-structure.
     */
    private SqliteObjectPersistor<SessionEvent> mEvents;

    /**
     * Whether to store events permanently and send them to server for analysis
     */
    private boolean mStoreSessionEvents;

    /**
     * Whether to flush events now
     */
    private volatile boolean mFlush;

    private final Context mContext;

    public SessionJob(final Context context) {
        super("Session Job");
        this.mContext = context;

        // If the store cannot be opened, mStoreSessionEvents stays false and every method below
        // acts as if no events exist.
        try {
            this.mEvents = new SqliteObjectPersistor<>(context, "session_events");
            this.mStoreSessionEvents = true;
        } catch (IOException ignored) {}
    }

    @Override
    protected void runJob() {
        /* Attempt to send any unsent events */
        processSessionData();
    }

    @Override
    void setScheduler(IJobScheduler scheduler){
        super.setScheduler(scheduler);
        // Registering with a scheduler also queues this job once, so pending events are tried
        // straight away.
        scheduler.addJob(this);
    }

    /**
     * This method tries to send all unsent events to the AppInbox.
     */
    private void processSessionData() {
        // Check if there is anything to send to the server
        if(mStoreSessionEvents) {
            int nEventsInStore = mEvents.getObjectCount();
            if(shouldSendEvents()){
                // Reads only the in-memory list, which holds at most
                // SqliteObjectPersistor.MAX_IN_MEMORY_ITEMS items; with 120 rows stored this is
                // still 50.
                int nEventsToSend = Math.min(nEventsInStore, MAX_EVENTS_FOR_SEND);

                final SessionEvent[] sessionEvent = new SessionEvent[nEventsToSend];
                for (int index = 0; index < sessionEvent.length; ++index)
                    sessionEvent[index] = mEvents.getObject(index);

                // Attempt to send the request to server
                if (sendEvents(sessionEvent)) {
                    // On success, remove all sent events
                    mEvents.removeObjects(sessionEvent);
                }
            }

            // Flush mode ends only once the in-memory list is empty; until then even a single
            // event counts as sendable.
            if (mEvents.getObjectCount() == 0) {
                mFlush = false;
            }

            IJobScheduler scheduler = getScheduler();
            if (scheduler != null) {
                /* If no retry interval is set and events are still pending, run this job again. */
                if ((getRecurrentInterval() == ONE_TIME_SHOT) && shouldSendEvents()) {
                    // A non-zero recurrent interval means a send just failed, so the scheduler's
                    // retry timing is left to handle the next run instead of queueing again now.
                    scheduler.addJob(this);
                }
            }
        }
    }


    private boolean shouldSendEvents() {
        boolean hasExceededMinEventSendLimit = false;
        if (mStoreSessionEvents) {
            int nEvents = mEvents.getObjectCount();
            // Example: 3 stored events are sent only while flushing; 10 or more are sent either
            // way.
            hasExceededMinEventSendLimit = (mFlush && (nEvents > 0)) || (nEvents >= MIN_EVENTS_FOR_SEND);
        }
        return hasExceededMinEventSendLimit;
    }


    private boolean sendEvents(SessionEvent[] sessionEvents) {
        try {
            RequestParams params = new RequestParams();

            final String userId = AIBSharedPreference.getInstance(mContext).getStringValue(StringConstants.PREF_USER_ID, null);

            // Without a stored user id nothing is posted, and the job waits for its retry as on a
            // failed send.
            if(userId == null) {
                setRecurrentInterval(WAIT_TIME_ON_FAILURE);
                return false;
            }

            params.put("user_id", userId);
            {
                // add each event as indexed form parameters
                int count = 0;
                for (SessionEvent event : sessionEvents) {
                    Map<String, Object> eventObject = event.toMap();
                    // Each event becomes indexed form fields, e.g. session_data[0][event],
                    // session_data[0][time], session_data[0][id].
                    params.put("session_data["+count+"][event]", (String) eventObject.get("type"));
                    params.put("session_data["+count+"][time]", "" + eventObject.get("timestamp"));
                    params.put("session_data["+count+"][id]", "" + eventObject.get("session_id"));
                    count++;
                }
            }

            String jsonData = AppInBoxWS.syncPost(mContext, "update_user_sessions", params);

            // Check for request errors.
            if (jsonData != null) {
                try {
                    JSONObject response = new JSONObject(jsonData);
                    int code = response.getInt("success");
                    // The "success" field is an int, and BooleanUtils turns it into the success
                    // flag.
                    if (BooleanUtils.toBoolean(code)) {
                        // Reset waiting interval between consecutive request failures to 0 (none)
                        setRecurrentInterval(ONE_TIME_SHOT);

                        // A success response code means the server has been updated with
                        // these events, which the caller then removes from the store.
                        return true;
                    }
                } catch (JSONException e) {
                }
            }
        } catch (Exception ignored) {
        }
        // On POST request error or response error, initialize a fresh retry waiting time to be used later
        setRecurrentInterval(WAIT_TIME_ON_FAILURE);
        // On failure, do not delete any events
        return false;
    }


    public void clearAllEvents() {
        if (mStoreSessionEvents)
            mEvents.clear();
    }

    /**
     * Stores a given event
     *
     * @param event: the event to persist
     * @return true if this event was successfully saved (else false)
     */
    public boolean addEvent(final SessionEvent event) {
        boolean success = false;
        if (mStoreSessionEvents) {
            // writeObject returns 1 only when the row was inserted and added to the in-memory
            // list.
            success = mEvents.writeObject(event) == 1;
            IJobScheduler scheduler = getScheduler();
            // Adding an event can push the count to the threshold, so the job is queued right away
            // instead of waiting for the next run.
            if (scheduler != null && shouldSendEvents()) {
                scheduler.addJob(this);
            }
        }
        return success;
    }

    public int getEventCount() {
        return (mStoreSessionEvents) ? mEvents.getObjectCount() : 0;
    }

    public void flushEvents() {
        // Lets a non-empty store be sent below MIN_EVENTS_FOR_SEND; processSessionData clears the
        // flag once the store is empty.
        mFlush = true;
    }

    public boolean isFlushing() {
        return mFlush;
    }

    @Override
    protected int getJobId() {
        return 1;
    }


    @Override
    public void onConnected() {
        IJobScheduler scheduler = getScheduler();
        if(scheduler != null){
            // Queues a send as soon as the network comes back.
            scheduler.addJob(this);
        }
    }

    @Override
    public void onDisconnected() {
        IJobScheduler scheduler = getScheduler();
        if(scheduler != null){
            // Takes the job off the queue while offline, so no send attempts are made without a
            // connection.
            scheduler.removeJob(this);
        }
    }

}
