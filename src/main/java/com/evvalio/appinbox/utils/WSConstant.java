/*
 * Web-service names: relative endpoint paths, request parameter keys and response JSON keys. The
 * endpoint paths are joined onto AppInBoxWS's base URL by plain concatenation, so they carry no
 * leading slash. Several keys share a value: user_id appears as both a response key and a request
 * parameter, and the sdk_version and sdk_type keys match the literals AppInBoxWS adds to every
 * request itself. Changing any value changes what the server receives or what is read from its
 * answers.
 */
package com.evvalio.appinbox.utils;

public class WSConstant {

	//WS URL
	public static final String WS_DOMAIN = "";
	
	/**
	 * Passed as the url argument to AppInBoxWS, which puts the base URL in front of it.
	 */
	public static final String WS_URL_REG_USER = "registeruser";
	public static final String WS_URL_GET_MESSAGES = "get_messages";
	public static final String WS_URL_SAVE_ANDROID_AD_ID = "save_android_ad_id";
	public static final String WS_URL_OPTOUT = "set_opt_out";
	public static final String WS_URL_RESET_OPTOUT = "reset_opt_out";
	public static final String WS_URL_SAVE_NOTIFICATION_PREFERENCE = "save_notification_preference";
	public static final String WS_URL_MARK_AS_READ = "markasread";
	public static final String WS_URL_REPLY_MESSAGE = "reply_message";
	/**
	 * Relative path like the others; the session event maps built by pack and packEvents go under
	 * an "events" key.
	 */
	public static final String WS_URL_USER_SESSIONS = "update_user_sessions";
	public static final String WS_URL_DATA_POINT_CALL = "data_point_call";
	
	//WS param names
	public static final String WS_KEY_USER_ID = "user_id";
	public static final String WS_EB_API_KEY = "everbadge_api_key";
	public static final String WS_APP_CATEGORY_ID = "app_category_id";
	public static final String WS_CONTENT_RATING = "content_rating";
	
	//WS response key names
	public static final String WS_KEY_SUCCESS = "success";
	/**
	 * Response keys for the success flag, error text and payload sit together so that parsers read
	 * them the same way.
	 */
	public static final String WS_KEY_ERROR_MESSAGE = "error_message";
	public static final String WS_KEY_DATA = "data";
	
	public static final String WS_KEY_MESSAGES = "messages";
	public static final String WS_KEY_UNREAD_COUNT = "unread_count";
	public static final String WS_KEY_BODY = "body";
	public static final String WS_KEY_MESSAGE = "message";
	public static final String WS_KEY_MESSAGE_ID = "message_id";
	/**
	 * The value is "app_name", so the sender field is read from the app name in the response.
	 */
	public static final String WS_KEY_FROM = "app_name";
	public static final String WS_KEY_SUBJECT = "subject";
	public static final String WS_KEY_ID = "id";
	public static final String WS_KEY_IS_READ = "is_read";
	public static final String WS_KEY_OWNER = "owner";
	public static final String WS_KEY_AFFILIATE_MSG_ID = "affiliate_msg_id";
	
	public static final String WS_KEY_PRICING_PLAN = "pricing_plan";
	
	//-------------------------------------------------------------------------
	//Request params as a key-value pair
	public static final String PRM_APP_ID = "appid";
	/**
	 * Same value as WS_KEY_USER_ID; WSUtils uses this one when registering a device.
	 */
	public static final String PRM_USER_ID = "user_id";
	public static final String PRM_CARRIER = "carrier";
	/**
	 * WSUtils sends the device registration ID under this key.
	 */
	public static final String PRM_DEVICE_ID = "device_id";
	 
	 
	public static final String PRM_DEVICE_MAC_ADDRESS = "device_mac_addr";
	public static final String PRM_DEVICE_IMEI = "device_imei";
	public static final String PRM_DEVICE_ANDROID_ID = "device_android_id";
	public static final String PRM_DEVICE_IDFA = "device_idfa";
	/**
	 * Same text as StringConstants.PREF_ANDROID_AD_ID, so the request key and the preference key
	 * match.
	 */
	public static final String PRM_DEVICE_ANDROID_AD_ID = "android_ad_id";
	 
	public static final String PRM_DEVICE_MANUFACTURE = "device_manufacturer";
	public static final String PRM_DEVICE_MODEL = "device_model";
	public static final String PRM_DEVICE_OS_ID = "device_os_id";
	public static final String PRM_DEVICE_OS_VERSION = "device_os_version";
	
	public static final String PRM_DEVICE_LANGUAGE = "device_language";
	
	public static final String PRM_IP_ADDRESS = "ip_address";
	
	public static final String PRM_NOTIFICATION_PREFERENCE = "notification_preference";
	public static final String PRM_LAST_MESSAGE_ID = "last_message_id";
	public static final String PRM_NEW_INSTALL = "new_install";
	public static final String PRM_MESSAGE_ID = "message_id";
	
	//Data point details
	public static final String PRM_DP_DETAIL1 = "detail1";
	/**
	 * Five numbered detail keys, detail1 to detail5, all alike.
	 */
	public static final String PRM_DP_DETAIL2 = "detail2";
	public static final String PRM_DP_DETAIL3 = "detail3";
	public static final String PRM_DP_DETAIL4 = "detail4";
	public static final String PRM_DP_DETAIL5 = "detail5";
	
	public static final String PRM_EMAIL = "email";
	public static final String PRM_FNAME = "fname";
	public static final String PRM_LNAME = "lname";
	public static final String PRM_GENDER = "gender";
	public static final String PRM_AGE = "age";
	public static final String PRM_ISO = "iso";
	public static final String PRM_CITY = "city";
	public static final String PRM_REGION = "region";
	public static final String PRM_DP_ID = "dp_id";
	public static final String PRM_OWNER = "owner";
	public static final String PRM_DEV_SUB_ID_1 = "developer_sub_id1";
	public static final String PRM_DEV_SUB_ID_2 = "developer_sub_id2";
	public static final String PRM_DEV_SUB_ID_3 = "developer_sub_id3";
	public static final String PRM_ACCEPT_RESPONSE = "accept_response";
	
	/**
	 * AppInBoxWS puts these two keys itself with literal strings rather than with these constants,
	 * so changing a value here does not change what it sends.
	 */
	public static final String PRM_SDK_VERSION = "sdk_version";
	public static final String PRM_SDK_TYPE = "sdk_type";
	
	public static final String PRM_BODY = "body";
}
