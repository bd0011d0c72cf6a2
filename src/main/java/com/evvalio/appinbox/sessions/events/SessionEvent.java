/*
 * Builds a serializable record of one session event. Each record holds its time in whole seconds,
 * its seconds since the last session-start mark, its type, the session ID read from AppInbox, and
 * a sequence number from a counter shared by every instance. A start event resets that counter, so
 * numbering begins again at 0 for each session. toMap flattens one event into a map, and pack and
 * packEvents store one or many such maps as an array under "events". Equality and hashing use only
 * the persistent ID, which stays -1 until setPersistentId is called.
 */
package com.evvalio.appinbox.sessions.events;

import com.evvalio.appinbox.AppInbox;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class SessionEvent implements Serializable {

    // -----------------------------------------------------------------------------------------------------------------
    private static final long serialVersionUID = -4203534711736815044L;

    /**
     * Static, so it is not serialized with an event. getAndIncrement hands each new event the next
     * number, and creating a start event puts it back to 0.
     */
    private static AtomicInteger sSeqNum = new AtomicInteger(0);

    // -----------------------------------------------------------------------------------------------------------------
    public static final String TYPE_SESSION_START            = "session_start";

    public static final String TYPE_SESSION_END             = "session_end";

    public static final String TYPE_SESSION_CRASH           = "session_crash";

    /**
     * The reference point for every duration. It stays 0 until setSessionStartEventTimeToNow runs,
     * so events made before then get a duration equal to their full epoch seconds.
     */
    protected static long sSessionStartEventTimeSeconds = 0;

    // -----------------------------------------------------------------------------------------------------------------
    protected long          mPersistentId           = -1;

    /**
     * Whole seconds since the epoch, truncated by integer division: 1,005,900 ms becomes 1005.
     */
    protected final long    mTimestampSeconds;

    /**
     * Fixed at construction from the start mark current then. With the mark at 1000 s and an event
     * at 1,005,900 ms, the timestamp is 1005 and the duration is 5.
     */
    protected final long    mDuration;

    protected final String  mType;

    /**
     * Read from AppInbox when the event is built, so the event keeps the session ID current at
     * that moment even if the session later changes.
     */
    protected final String  mSessionID;

    protected final int     mSeqNum;

    // -----------------------------------------------------------------------------------------------------------------
    public static void setSessionStartEventTimeToNow()
    {
        SessionEvent.sSessionStartEventTimeSeconds = System.currentTimeMillis() / 1000L;
    }

    // -----------------------------------------------------------------------------------------------------------------
    protected SessionEvent(long timeMillis, String type)
    {
        mTimestampSeconds = timeMillis / 1000L;
        mDuration         = mTimestampSeconds - SessionEvent.sSessionStartEventTimeSeconds;
        mType             = type;
        mSessionID = AppInbox.getSessionID();

        // The reset comes before getAndIncrement, so the start event itself gets 0 and the next
        // event gets 1.
        if ( mType.equals(TYPE_SESSION_START) )
            sSeqNum.set(0);

        mSeqNum = sSeqNum.getAndIncrement();
    }

    public SessionEvent(String type)
    {
        // Stamps the event with the current wall-clock time.
        this(System.currentTimeMillis(), type);
    }

    // -----------------------------------------------------------------------------------------------------------------
    public Map<String, Object> toMap()
    {
        final HashMap<String, Object> res = new HashMap<String, Object>();

        res.put("session_id",      mSessionID);
        res.put("type",            mType);
        res.put("timestamp",       mTimestampSeconds);
        res.put("duration",        mDuration);
        res.put("sequence_number", mSeqNum);

        return res;
    }

    // -----------------------------------------------------------------------------------------------------------------
    public final void pack(final Map<String, Object> map)
    {
        // Any earlier "events" entry in the map is replaced by a one-element array.
        final Object[] eventArray = new Object[] { toMap() };

        map.put("events", eventArray);
    }

    // -----------------------------------------------------------------------------------------------------------------
    public static final void packEvents(
            final SessionEvent[]        events,
            final Map<String, Object>   map)
    {
        // An empty input gives an empty "events" array, and each map keeps the order of the input
        // array.
        final Object[] eventArray = new Object[events.length];

        for ( int i=0; i<events.length; i++ )
            eventArray[i] = events[i].toMap();

        map.put("events", eventArray);
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public String toString()
    {
        return "SessionEvent [mSeqNum = " + mSeqNum + ",mTimestampSeconds=" + mTimestampSeconds
                + ", mDuration=" + mDuration + ", mType=" + mType + ", mSessionID="
                + mSessionID + ", mPersistentId=" + mPersistentId + "]";
    }


    // -----------------------------------------------------------------------------------------------------------------
    public String getSessionID() {
        return mSessionID;
    }


    public long getPersistentId() {
        return mPersistentId;
    }

    public void setPersistentId(long persistentId) {
        this.mPersistentId = persistentId;
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public int hashCode() {

        final int prime = 31;

        // Folds the 64-bit ID into an int so that equal IDs give equal hashes, in line with
        // equals. For the unsaved ID -1, the XOR yields 0xFFFFFFFF00000000, which casts to 0, so
        // every unsaved event hashes to 31.
        return prime + (int)(mPersistentId ^ (mPersistentId >>> 32));
    }

    // -----------------------------------------------------------------------------------------------------------------
    @Override
    public boolean equals(Object obj) {

        if ( this == obj )
            return true;

        if ( obj == null )
            return false;

        // Requires the exact same class, so a crash event never equals an end event even when both
        // have the same persistent ID.
        if ( getClass() != obj.getClass() )
            return false;

        final SessionEvent other = (SessionEvent) obj;

        // Only the persistent ID is compared, so two unsaved events of the same class (both -1)
        // count as equal.
        if ( mPersistentId != other.mPersistentId )
            return false;

        return true;
    }

}
