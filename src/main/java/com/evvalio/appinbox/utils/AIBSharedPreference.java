/*
 * Lazily creates one process-wide wrapper around a private SharedPreferences file and offers typed
 * getters and setters over it. Each setter commits synchronously before it returns.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's settings, in the SharedPreferences file named by StringConstants.SHRD_PREF_ID.
 */
public class AIBSharedPreference {

	private static AIBSharedPreference sInstance;

	private final SharedPreferences mPreferences;

	/**
	 * Taking the application context keeps the singleton from holding on to the activity that
	 * first asked for it.
	 */
	private AIBSharedPreference(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(
				StringConstants.SHRD_PREF_ID, Context.MODE_PRIVATE);
	}

	/**
	 * Synchronized, so two first callers cannot build two wrappers. After the first call, the
	 * context that later callers pass is ignored.
	 */
	public static synchronized AIBSharedPreference getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new AIBSharedPreference(context);
		}
		return sInstance;
	}

	public String getStringValue(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}

	/**
	 * Null when the key is unset.
	 */
	public String getStringValue(String key) {
		return getStringValue(key, null);
	}

	/**
	 * A null value removes the key.
	 */
	public void setStringValue(String key, String value) {
		if (value == null) {
			mPreferences.edit().remove(key).commit();
		} else {
			mPreferences.edit().putString(key, value).commit();
		}
	}

	public boolean getBooleanValue(String key, boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}

	public void setBooleanValue(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}
}
