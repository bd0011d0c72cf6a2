/*
 * A recurring Job that polls whether this app's process is in the background and tells a listener
 * when that state changes. Each run compares the new result with the previous one. It then resets
 * its own recurrent interval to the background or foreground value, so the handler reposts it at
 * the new pace.
 */
package com.evvalio.appinbox.sessions;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

public class AppStateWatcher extends Job {

    public interface IStateChangeListener {
        void appStateChanged(boolean background);
    }

    /**
     * Intervals in milliseconds, shared by all instances. setCheckIntervals affects the next runs
     * and later constructions, and the constructor starts at the foreground interval.
     */
    private static int sBackgroundInterval = 2000;
    private static int sForegroundInterval = 1000;

    public static void setCheckIntervals(int backgroundInterval, int foregroundInterval) {
        AppStateWatcher.sBackgroundInterval = backgroundInterval;
        AppStateWatcher.sForegroundInterval = foregroundInterval;
    }

    private final Context             mContext;
    private final IStateChangeListener mListener;

    public AppStateWatcher(Context context, IStateChangeListener listener) {
        super("Application Background Watcher", sForegroundInterval);

        mContext = context;
        mListener = listener;
    }

    /**
     * Starts as false, so if the first run finds the app in the background, the listener fires
     * once.
     */
    private boolean mIsInBackground;

    @Override
    protected void runJob() {
        boolean inBackground = isAppInBackground(mContext);

        // The listener is called only when the state changes, never on repeated identical results.
        if (inBackground != mIsInBackground && null != mListener) {
            mListener.appStateChanged(inBackground);
        }

        this.mIsInBackground = inBackground;
        long newInterval = inBackground ? sBackgroundInterval : sForegroundInterval;
        this.setRecurrentInterval(newInterval);
    }

    /**
     * Finds this app's process by matching both pid and uid. It returns true when that process's
     * importance is exactly IMPORTANCE_BACKGROUND, and also when the process is not in the list.
     */
    public static boolean isAppInBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

        for (RunningAppProcessInfo processInfo : procInfos) {
            if (processInfo.pid == android.os.Process.myPid()
                    && processInfo.uid == android.os.Process.myUid()) {
                return processInfo.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return true;
    }

    @Override
    protected int getJobId() {
        // Id 0 becomes the message code, and the scheduler cancels jobs by this code.
        return 0;
    }
}
