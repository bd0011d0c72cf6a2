package com.evvalio.appinbox.utils;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AndroidAdID {

	/**
	 * The advertising id from Play services, or null when it cannot be had.
	 */
	public static String getAndroidAdID(Context context) {
		// On the main thread this call throws, so this method returns null there.
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			return null;
		}
	}
}
