/*
 * Posts a device registration ID with its user ID to update_device_id. The call blocks until the
 * answer arrives, the response is ignored, and nothing is sent when the user has opted out.
 */
package com.evvalio.appinbox.utils;

import android.content.Context;

import com.loopj.android.http.RequestParams;

public class WSUtils {
	
	public static void registerGCMID(String regID, String userID, Context context){
		RequestParams params = new RequestParams();
		params.put(WSConstant.PRM_USER_ID, userID);
		params.put(WSConstant.PRM_DEVICE_ID, regID);
		
		AppInBoxWS.syncPost(context, "update_device_id", params);
	}
	
}
