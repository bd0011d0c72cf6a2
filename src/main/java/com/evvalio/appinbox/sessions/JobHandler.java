/*
 * Runs Job messages on the dispatcher looper and reposts recurring jobs after their current
 * interval. Reposting is guarded by the lock it shares with JobScheduler.
 */
package com.evvalio.appinbox.sessions;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.locks.Lock;

class JobHandler extends PausableHandler implements Runnable {

    private final Lock mJobDispatcherLock;

    /**
     * The job being run; removeJob clears it, so a job removed during its run is not posted again.
     */
    volatile Job mRunningJob;

    JobHandler(Lock jobDispatcherLock) {
        this.mJobDispatcherLock = jobDispatcherLock;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof Job) {
            final Job job = (Job) msg.obj;
            // Recording the running job lets a removeJob that arrives during the run clear it and
            // stop the repost.
            mRunningJob = job;
            job.run();

            final long interval = job.getRecurrentInterval();

            if (Job.ONE_TIME_SHOT != interval) {
                // The check and the repost happen under the dispatcher lock. A concurrent
                // removeJob therefore either clears mRunningJob first, so nothing is reposted, or
                // runs afterwards and removes the queued message.
                mJobDispatcherLock.lock();

                try {
                    if (mRunningJob == job) {
                        final Message message = getMessage(this, job);
                        this.sendMessageDelayed(message, interval);
                    }
                } finally {
                    mJobDispatcherLock.unlock();
                }
            }

        }
    }

    static Message getMessage(Handler handler, Job job) {
        // The message code is the job id, so removeMessages with that id cancels the job.
        return Message.obtain(handler, job.getJobId(), job);
    }

    /**
     * JobScheduler.stop posts this handler as a Runnable. Running it quits the dispatcher thread's
     * looper and ends that thread.
     */
    public void run() {
        Looper.myLooper().quit();
    }
}
