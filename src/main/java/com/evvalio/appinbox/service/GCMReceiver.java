/*
 * Points the GCM broadcast receiver at GCMIntentService by returning that class's canonical name.
 */
package com.evvalio.appinbox.service;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class GCMReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getCanonicalName();
    }

}
