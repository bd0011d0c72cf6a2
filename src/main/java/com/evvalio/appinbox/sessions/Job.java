/*
 * Base for units of work on the dispatcher thread. Subclasses supply runJob and an id. A nonzero
 * recurrent interval in milliseconds makes JobHandler repost the job after each run, and
 * ONE_TIME_SHOT (0) runs it once.
 */
package com.evvalio.appinbox.sessions;

public abstract class Job implements Runnable {

    public static final int ONE_TIME_SHOT = 0;

    private final String    mJobName;
    private long            mRecurrentInterval;

    Job(String iJobName) {
        this(iJobName, ONE_TIME_SHOT);
    }

    public Job(String jobName, int recurrentInterval) {
        mJobName = jobName;
        mRecurrentInterval = recurrentInterval;
    }

    protected abstract void runJob();

    protected abstract int getJobId();

    /**
     * Any Exception thrown by runJob is swallowed, so a failing job does not end the dispatcher
     * thread and is still reposted if it recurs.
     */
    public final void run() {
        try {
            this.runJob();
        } catch (Exception e) {
        }
    }

    String getJobName() {
        return mJobName;
    }

    long getRecurrentInterval() {
        return mRecurrentInterval;
    }

    void setRecurrentInterval(long recurrentInterval) {
        this.mRecurrentInterval = recurrentInterval;
    }
}
