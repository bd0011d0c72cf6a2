/*
 * Owns one dispatcher thread with its own Looper and a JobHandler, and queues Jobs on it. start
 * blocks until that thread has created the handler. Adding, urgent adding and removing all take
 * the same lock the handler holds while reposting. Each add first removes messages with the same
 * job id, so adding a job replaces its pending message instead of queuing another. After stop the
 * handler is null, and adds and removes do nothing until start runs again.
 */
package com.evvalio.appinbox.sessions;

import android.os.Looper;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class JobScheduler implements IJobScheduler {

    volatile JobHandler  mHandler;
    private Thread       mDispatchThread;
    private boolean      mStopped;
    final Lock           mLock = new ReentrantLock();

    public JobScheduler() {
    }

    public void start() {

        // The condition comes from mLock, so the dispatcher's signal and the wait below pair up.
        final Condition condition = mLock.newCondition();

        mLock.lock();
        try {
            // A running scheduler that has not been stopped is left as it is.
            if (mDispatchThread != null && !mStopped) return;

            mDispatchThread = new Thread("Job dispatcher thread") {
                public void run() {

                    Looper.prepare();
                    // The handler is created after Looper.prepare on the new thread, so it is
                    // bound to that thread's looper.
                    mHandler = new JobHandler(mLock);

                    // This lock can be taken only while start is waiting, because
                    // awaitUninterruptibly releases mLock.
                    mLock.lock();
                    try {
                        condition.signalAll();
                    } finally {
                        mLock.unlock();
                    }

                    Looper.loop();
                }
            };

            mDispatchThread.start();

            // The loop re-checks the volatile handler, so a wakeup before it is set just waits
            // again.
            while (mHandler == null) {
                condition.awaitUninterruptibly();
            }

        } finally {
            mStopped = false;
            mLock.unlock();
        }
    }

    /**
     * Add a job for regular scheduling.
     * 
     * @param job
     */
    public void addJob(Job job) {
        JobHandler handler = mHandler;

        if (null != handler) {

            mLock.lock();
            try {
                // mLock is reentrant, so removeJob can take it again here.
                this.removeJob(job);
                handler.sendMessage(JobHandler.getMessage(handler, job));
            } finally {
                mLock.unlock();
            }
        }
    }

    /**
     * This overload only records this scheduler on the job and queues nothing. Java picks it
     * whenever the argument's static type is SchedulerAwareJob.
     */
    public void addJob(SchedulerAwareJob job) {
        job.setScheduler(this);
    }

    /**
     * Add a job in front of handler queue for urgent handling.
     * 
     * @param job
     */
    public void addUrgentJob(Job job) {
        JobHandler handler = mHandler;

        if (null != handler) {

            mLock.lock();
            try {
                this.removeJob(job);
                // Putting the message at the front of the queue makes this job run before any
                // others already waiting.
                handler.sendMessageAtFrontOfQueue(JobHandler.getMessage(handler, job));
            } finally {
                mLock.unlock();
            }
        }
    }

    public void stop() {
        mLock.lock();

        try {
            // The posted handler runs JobHandler.run on the dispatcher, which quits the looper;
            // messages still queued are discarded.
            if (!mStopped) mHandler.post(mHandler);
        } finally {
            mStopped = true;
            // With the handler null, addJob, addUrgentJob and removeJob become no-ops.
            mHandler = null;
            mLock.unlock();
        }
    }

    /**
     * Waits until the dispatcher thread ends, which a stop brings about by quitting its looper.
     */
    public void waitForExit() {
        Thread dispatchThread = mDispatchThread;
        if (dispatchThread != null) {
            try {
                dispatchThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    public void removeJob(Job job) {
        JobHandler handler = mHandler;

        if (null != handler) {

            mLock.lock();
            try {
                // Removes every queued message with this job's id, whichever Job object it
                // carries.
                handler.removeMessages(job.getJobId());
                Job running = handler.mRunningJob;
                // Clearing the running job when the ids match stops JobHandler from reposting the
                // run that is in progress.
                if (running != null && running.getJobId() == job.getJobId()) handler.mRunningJob = null;
            } finally {
                mLock.unlock();
            }
        }
    }
}
