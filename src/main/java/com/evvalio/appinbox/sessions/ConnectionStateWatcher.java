/*
 * Static tracker of network connectivity. initRequestManager caches the ConnectivityManager and
 * registers one receiver for CONNECTIVITY_ACTION on the application context. On each broadcast it
 * calls onConnected or onDisconnected on every live listener, based on isConnected. Listeners are
 * held by weak references, so a listener referenced only here can be garbage-collected, and its
 * entry is dropped on the next notification.
 */
package com.evvalio.appinbox.sessions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ConnectionStateWatcher {

    public interface IConnectivityListener {
        void onConnected();

        void onDisconnected();
    }

    private static ConnectivityManager sConnectivityManager;
    private static BroadcastReceiver   sNetworkStateReceiver;

    static final String                TAG       = ConnectionStateWatcher.class.getSimpleName();
    static final List<Reference<IConnectivityListener>> LISTENERS = new ArrayList<Reference<IConnectivityListener>>();

    public static void initRequestManager(Context context) {

        // Uses the application context so the receiver registration is not tied to whatever
        // component was passed in.
        Context appContext = context.getApplicationContext();

        if (null == sConnectivityManager)
            sConnectivityManager = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Because of the null checks, repeated calls register the receiver only once.
        if (null == sNetworkStateReceiver) {
            sNetworkStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    notifyConnectionChanged(isConnected());
                }
            };
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(sNetworkStateReceiver, intentFilter);
        }
    }

    static void notifyConnectionChanged(boolean connected) {
        // Walks the list with an explicit Iterator so cleared references can be removed during the
        // loop.
        Iterator<Reference<IConnectivityListener>> iterator = LISTENERS.iterator();
        while (iterator.hasNext()) {
            Reference<IConnectivityListener> reference = iterator.next();
            IConnectivityListener listener = reference.get();
            if (null != listener) {
                if (connected) {
                    listener.onConnected();
                } else {
                    listener.onDisconnected();
                }
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Returns false before initRequestManager has run or when there is no active network.
     */
    public static boolean isConnected() {
        if (null != sConnectivityManager) {
            NetworkInfo networkInfo = sConnectivityManager.getActiveNetworkInfo();
            return null == networkInfo ? false : networkInfo.isConnected();
        } else {
            return false;
        }
    }

    /**
     * Reports whether the active network is available, which can be true while isConnected is
     * still false. It returns false before initialization or when there is no active network.
     */
    public static boolean isAvailable() {
        if (null != sConnectivityManager) {
            NetworkInfo networkInfo = sConnectivityManager.getActiveNetworkInfo();
            return null == networkInfo ? false : networkInfo.isAvailable();
        } else {
            return false;
        }
    }

    /**
     * Null is ignored. Adding the same listener twice stores two references, so it receives two
     * callbacks per change.
     */
    public static void addConnectionListener(IConnectivityListener listener) {
        if (null != listener) {
            LISTENERS.add(new WeakReference<IConnectivityListener>(listener));
        }
    }

    public static void removeConnectionListener(IConnectivityListener listener) {
        if (null != listener) {
            Iterator<Reference<IConnectivityListener>> iterator = LISTENERS.iterator();
            while (iterator.hasNext()) {
                // Compares by identity and removes every entry for the listener. Cleared
                // references are left for notifyConnectionChanged to drop.
                if (listener == iterator.next().get()) iterator.remove();
            }
        }
    }
}
