/*
 * Sends requests to the web service by joining a base URL with a relative path and adding
 * sdk_version and sdk_type parameters. Before sending, every call reads the opt-out preference.
 * When it is set, nothing is sent: get and post do nothing and syncPost returns null. get and post
 * share one asynchronous client, while syncPost blocks on a separate synchronous client and
 * returns the body of a successful answer only.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;

public class AppInBoxWS {
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	private static SyncHttpClient syncClient = new SyncHttpClient();


	/**
	 * Read once when the class loads, and the system property appinbox.ws.url overrides the
	 * default. Changing the property later has no effect.
	 */
	private static String WS_BASE_URL = System.getProperty("appinbox.ws.url", "https://app.inbox-vendor.example/webservice/");

	
	public static void get(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		
		// Defaults to false when the preference was never stored, so requests go out until the
		// user opts out.
		boolean isOptout = AIBSharedPreference.getInstance(context).getBooleanValue(StringConstants.PREF_OPT_OUT, false);
		
		if(!isOptout){
			// Writes into the caller's params object, so reusing it carries these two entries
			// along.
			params.put("sdk_version", StringConstants.SDK_VERSION);
			params.put("sdk_type", StringConstants.SDK_TYPE);
			
			client.get(getAbsoluteUrl(url), params, responseHandler);
		}
	}

	public static void post(Context context, String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		
		boolean isOptout = AIBSharedPreference.getInstance(context).getBooleanValue(StringConstants.PREF_OPT_OUT, false);
		
		if(!isOptout){
			params.put("sdk_version", StringConstants.SDK_VERSION);
			params.put("sdk_type", StringConstants.SDK_TYPE);
			
			client.post(getAbsoluteUrl(url), params, responseHandler);
		}
	}

	private static String getAbsoluteUrl(String relativeUrl) {
		// Plain concatenation with no slash added, so relative paths must not start with one and
		// the base URL must end with one.
		return WS_BASE_URL + relativeUrl;
	}

	public static String syncPost(Context context, String url, RequestParams params) {
		
		String response = null;
		boolean isOptout = AIBSharedPreference.getInstance(context).getBooleanValue(StringConstants.PREF_OPT_OUT, false);
		
		if(!isOptout){
			params.put("sdk_version", StringConstants.SDK_VERSION);
			params.put("sdk_type", StringConstants.SDK_TYPE);
			
			// The handler runs on this thread and keeps the body of a successful answer only.
			final String[] body = new String[1];
			syncClient.post(getAbsoluteUrl(url), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					body[0] = content;
				}
			});
			// Still null if onSuccess never ran, so a null result means either opted out or no
			// successful answer.
			response = body[0];
		}
		return response;
	}

}
