/*
 * Opened from a notification, it relaunches the app's launcher activity when the top task has a
 * single running activity. It then opens InboxActivity with the notification's message ID unless
 * the intent marks it as admin, and finishes without showing any UI.
 */
package com.evvalio.appinbox;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

public class NotificationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// numRunning of 1 means this activity is alone in the top task, so the launcher activity
		// is started first and sits under the inbox.
		ActivityManager.RunningTaskInfo rti = am.getRunningTasks(2).get(0);
		boolean isTaskNumOne = false;
		if(rti != null && rti.numRunning == 1){
			isTaskNumOne = true;
		}
		
		if (isTaskNumOne) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					getApplicationContext().getPackageName());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivity(intent);
		}
		boolean isAdmin = getIntent().getBooleanExtra("is_admin", false);
		if (!isAdmin) {
			Intent mainIntent = new Intent(NotificationActivity.this,
					InboxActivity.class);
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			mainIntent.putExtra("put_ex_message_id",
					getIntent().getStringExtra("put_ex_message_id"));
			startActivity(mainIntent);
		}
		finish();
	}
}
