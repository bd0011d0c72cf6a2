/*
 * Shared string values: hex UI colours, the SDK name, version and type, preference key names,
 * intent extra keys and a broadcast action. Many fields are non-final statics, so any code can
 * reassign them while the app runs.
 */
package com.evvalio.appinbox.utils;

public class StringConstants {
	
	
	
	/**
	 * Mutable flag that starts false and can be changed at runtime.
	 */
	public static boolean HAS_ANDROID_AD_ID = false;
	
	public static final String BOTTOM_VIEW_TEXT_COLOR = "#ffffff";
	public static final String BOTTOM_BACK_COLOR = "#333333";
	public static final String HORIZONTAL_DIVIDER_COLOR = "#d7d7d7";
	public static final String WEBVIEW_BACKGROUND_COLOR = "#d3d6db";
	public static final String COLOR_77C5DD = "#77c5dd";
	public static final String COLOR_EFEFEF = "#efefef";
	
	public static String SDK_NAME = "InboxSDK";
	/**
	 * AppInBoxWS reads this on every request and sends it as sdk_version, so changing it changes
	 * every later request.
	 */
	public static String SDK_VERSION = "2.0";
	public static String SDK_TYPE = "Android";
	
	public static String ENC_UTF_8 = "utf-8";
	public static String MIME_TEXT_HTML = "text/html";
	
	public static String SHRD_PREF_ID = "AppInBox";
	public static String PREF_USER_ID = "user_id";
	public static String PREF_LAST_MESSAGE_ID = "last_message_id";
	public static String PREF_UNREAD_COUNT = "unread_count";
	public static String PREF_MESSAGES = "messages";
	public static String PREF_NEW_INSTALL = "new_install";
	public static String PREF_GCM_KEY = "gcm_key";
	public static String PREF_ANDROID_AD_ID = "android_ad_id";
	/**
	 * AppInBoxWS reads this boolean before each request, and when it is true no request is sent.
	 */
	public static String PREF_OPT_OUT = "is_opt_out";
	public static String PREF_NOTIFICATION = "notification";
	public static String PREF_NOTIFICATION_SET = "is_notification";
	public static String PREF_EB_API_KEY = "eb_api_key";
	public static String PREF_CACHED_ADS = "cached_ads";
	public static String PREF_APP_CATEGORY_ID = "app_category_id";
	public static String PREF_CONTENT_RATING = "content_rating";
	
	//Intent extras
    public static final String PUT_EX_MESSAGE_ID = "put_ex_message_id";
    /**
     * Same text as PREF_UNREAD_COUNT, but used as an intent extra key rather than a preference
     * key.
     */
    public static final String PUT_EX_UNREAD_COUNT = "unread_count";
    public static final String PUT_EX_IS_ADMIN = "is_admin";
    
	//Broadcast events
	public static final String BC_EVENT_UPDATE_READ_COUNT = "com.everbadge.appinbox.update.read_count";
}
