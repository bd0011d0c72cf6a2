/*
 * Abstract BroadcastReceiver base that adds no members; subclasses supply onReceive.
 */
package com.evvalio.appinbox.service;

import android.content.BroadcastReceiver;

public abstract class AppInboxUpdateReceiver extends BroadcastReceiver {

}
