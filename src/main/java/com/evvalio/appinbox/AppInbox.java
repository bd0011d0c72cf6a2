/*
 * Sets up an in-app messaging and analytics client. startInbox stores the context, builds the
 * session machinery, scales layout dimensions to the screen and posts a user registration. The
 * response then leads to GCM push registration, an optional advertising-ID upload and a first data
 * point. Session events go into one SessionJob run by a JobScheduler, and session ends, flushes
 * and crashes push that job as urgent. An AppStateWatcher reports background and foreground
 * changes, so a return after more than sSessionTimeout ends the old session at its backgrounding
 * time and starts a new one. All of this state is static and shared, so startInbox must run first,
 * with an Activity context.
 */
package com.evvalio.appinbox;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvalio.appinbox.model.DeviceInfo;
import com.evvalio.appinbox.model.Gender;
import com.evvalio.appinbox.sessions.AppStateWatcher;
import com.evvalio.appinbox.sessions.ConnectionStateWatcher;
import com.evvalio.appinbox.sessions.JobScheduler;
import com.evvalio.appinbox.sessions.SessionJob;
import com.evvalio.appinbox.sessions.TerminateJob;
import com.evvalio.appinbox.sessions.events.CrashEvent;
import com.evvalio.appinbox.sessions.events.SessionEndEvent;
import com.evvalio.appinbox.sessions.events.SessionEvent;
import com.evvalio.appinbox.sessions.events.SessionStartEvent;
import com.evvalio.appinbox.sessions.events.crashes.AICrashSender;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.BooleanUtils;
import com.evvalio.appinbox.utils.Dim;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.Utility;
import com.evvalio.appinbox.utils.WSUtils;

import java.util.Locale;
import java.util.UUID;

import org.acra.ACRA;
import org.acra.ReportField;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInbox {

	/**
	 * Context given to startInbox; the session objects and the first data point use it, and
	 * initSessions casts it to Activity to reach the Application for ACRA.
	 */
	static Context mContext;

	// Defining the session timeout and course of action when a session times
	// out
	static long sBackgroundingTime = 0;
	/**
	 * Milliseconds the app may stay in the background before its return counts as a new session;
	 * 30000 is 30 seconds.
	 */
	static long sSessionTimeout = 30000;
	/**
	 * Runs sSessionJob and sAppStateWatcher; it is stopped and replaced on each startInbox call
	 * while isActive is false.
	 */
	static JobScheduler sJobDispatcher;
	/**
	 * Random UUID for the current session, renewed each time a session ends.
	 */
	private static String sSessionID;

	private static void generateSessionID() {
		sSessionID = UUID.randomUUID().toString();
	}

	/**
	 * @return the sSessionID
	 */
	public static String getSessionID() {
		return sSessionID;
	}

	static AppStateWatcher sAppStateWatcher;
	static SessionJob sSessionJob;

	/**
	 * Example: backgrounded at 1000 and foregrounded at 40000 gives 39000 ms, above 30000, so the
	 * session ends at time 1000, not at the return time; a 20000 ms pause keeps the session.
	 * sBackgroundingTime is not reset on return, so it keeps the last backgrounding time.
	 */
	private static AppStateWatcher.IStateChangeListener sAppStateChangedCallback = new AppStateWatcher.IStateChangeListener() {

		@Override
		public void appStateChanged(boolean appInBackground) {
			if (appInBackground) {
				sBackgroundingTime = System.currentTimeMillis();
			} else {
				if (sBackgroundingTime != 0) {
					long suspendInMillis = System.currentTimeMillis()
							- sBackgroundingTime;
					if (suspendInMillis > sSessionTimeout) {
						endSession(sBackgroundingTime);
					}
				}
			}
		}
	};

	/**
	 * Set to true inside the registeruser onSuccess handler whatever the body's success flag says;
	 * it guards initSessions and the one-time "-1" data point.
	 */
	static boolean isActive = false;

	/**
	 * Needs initSessions to have created sSessionJob, or this throws on the null field.
	 */
	public static void startSession() {
		SessionStartEvent start = new SessionStartEvent(mContext);
		sSessionJob.addEvent(start);
	}

	public static void endSession() {
		endSession(System.currentTimeMillis());
	}

	/**
	 * The end event is queued, flushed and the job marked urgent before the session ID and start
	 * time are renewed, so the new start event begins the next batch.
	 */
	public static void endSession(long timeInMilliseconds) {
		SessionEndEvent session = new SessionEndEvent(timeInMilliseconds);

		sSessionJob.addEvent(session);
		forceEventFlush();

		generateSessionID();
		SessionEvent.setSessionStartEventTimeToNow();
		startSession();
	}

	/**
	 * Both static fields must already be set; the job's queued events are flushed and the
	 * scheduler is asked to run it as urgent.
	 */
	static void forceEventFlush() {
		sSessionJob.flushEvents();
		sJobDispatcher.addUrgentJob(sSessionJob);
	}

	/**
	 * Method Used to Start AppInbox Service
	 * 
	 * @param context
	 * @param appID
	 * @param gcmSenderID
	 * @param developerSubID1
	 * @param developerSubID2
	 * @param developerSubID3
	 * @param firstName
	 * @param lastName
	 * @param email
	 * @param gender
	 * @param age
	 */
	public static void startInbox(final Context context, String appID,
			String gcmSenderID, String developerSubID1, String developerSubID2,
			String developerSubID3, String firstName, String lastName, String email,
			Gender gender, int age) {
		// Stored first because initSessions builds its objects from mContext.
		mContext = context;
		initSessions();

		// Above API 9 the thread policy of the calling thread is replaced with permitAll, so later
		// network or disk work on it is not flagged.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		// The cast below requires an Activity context.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		float hMultiplier;
		float wMultiplier;
		// In landscape both multipliers use the height, the shorter side; example: a 1280x720
		// landscape screen gives hMultiplier = wMultiplier = 720 before division by the Dim
		// reference sizes.
		if (displaymetrics.heightPixels < displaymetrics.widthPixels) {
			hMultiplier = wMultiplier = displaymetrics.heightPixels;
			Dim.isLandscape = true;
		} else {
			hMultiplier = displaymetrics.heightPixels;
			wMultiplier = displaymetrics.widthPixels;
			Dim.isLandscape = false;
		}
		// The ratios are shared through Dim's static fields with any code that reads them.
		Dim.hMultiplier = hMultiplier / Dim.hReference;
		Dim.wMultiplier = wMultiplier / Dim.wReference;

		AIBSharedPreference prefs = AIBSharedPreference.getInstance(context);
		// Stored so registerGCM can read the sender ID later, after the registration response
		// arrives.
		prefs.setStringValue(StringConstants.PREF_GCM_KEY, gcmSenderID);
		DeviceInfo deviceInfo = new DeviceInfo(context);
		RequestParams paramsPost = new RequestParams();
		paramsPost.put("appid", appID);
		paramsPost.put("developer_sub_id1", developerSubID1);
		paramsPost.put("developer_sub_id2", developerSubID2);
		paramsPost.put("developer_sub_id3", developerSubID3);
		paramsPost.put("fname", firstName);
		paramsPost.put("lname", lastName);
		paramsPost.put("email", email);
		// A null gender throws a NullPointerException here.
		paramsPost.put("gender", gender.getGender() + "");
		paramsPost.put("age", age);
		paramsPost.put("iso", deviceInfo.getIso());
		paramsPost.put("device_model", deviceInfo.getDeviceModel());
		paramsPost
				.put("device_manufacturer", deviceInfo.getDeviceManufacturer());
		paramsPost.put("device_os_id", deviceInfo.getDeviceOSID());
		paramsPost.put("device_os_version", deviceInfo.getDeviceOSVersion());
		paramsPost.put("device_idfa", "");
		// A user ID saved by an earlier registration is sent back; on first run none is stored and
		// the field is left out.
		if (AIBSharedPreference.getInstance(context).getStringValue(
				StringConstants.PREF_USER_ID, null) != null) {
			String userId = AIBSharedPreference.getInstance(context)
					.getStringValue(StringConstants.PREF_USER_ID, null);
			paramsPost.put("user_id", userId);
		}
		Locale current = Locale.getDefault();
		String deviceLanguage = current.toString();
		paramsPost.put("device_language", deviceLanguage);
		// PREF_NEW_INSTALL defaults to true, so only the first call after install sends "1"; the
		// flag is cleared at once, before the server answers, so even if that request fails later
		// calls send "0".
		if (AIBSharedPreference.getInstance(context).getBooleanValue(
				StringConstants.PREF_NEW_INSTALL, true)) {
			paramsPost.put("new_install", "1");
			AIBSharedPreference.getInstance(context).setBooleanValue(
					StringConstants.PREF_NEW_INSTALL, false);
		} else {
			paramsPost.put("new_install", "0");
		}
		paramsPost.put("carrier", deviceInfo.getCarrier());

		// The handler runs asynchronously; onSuccess is only called for a successful HTTP
		// response, so after a failed request isActive stays false and the next startInbox
		// rebuilds the sessions.
		AppInBoxWS.post(context, "registeruser", paramsPost,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String response) {
						super.onSuccess(statusCode, headers, response);
						if (response != null) {
							try {
								JSONObject jsonResp = new JSONObject(response);
								// The success field is an int converted by BooleanUtils.toBoolean;
								// on true the returned user_id is saved before registerGCM, which
								// reads it.
								if (BooleanUtils.toBoolean(jsonResp
										.getInt("success"))) {
									AIBSharedPreference
											.getInstance(context)
											.setStringValue(
													StringConstants.PREF_USER_ID,
													jsonResp.getString("user_id"));
									// GCM errors are caught so they do not stop the ad ID upload
									// and the data point below.
									try {
										registerGCM(context);
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									if(StringConstants.HAS_ANDROID_AD_ID){
										// Runs the ad ID lookup and the save_android_ad_id post on
										// a new thread, off the response callback; any exception
										// there is printed and dropped.
										Thread t1=new Thread(){

											@Override
											public void run() {
												try{
													String adId = DeviceInfo.getAdId(context);
													AIBSharedPreference.getInstance(context)
													.setStringValue(StringConstants.PREF_ANDROID_AD_ID, adId);
													String userId = AIBSharedPreference.getInstance(context).getStringValue(StringConstants.PREF_USER_ID);
													RequestParams params2 = new RequestParams();
													params2.put("user_id", userId);
													params2.put("android_ad_id", adId);
													String st = AppInBoxWS.syncPost(context, "save_android_ad_id", params2);
													Log.d("Android Ad ID", userId+"   "+adId+"  "+st);
												}catch(Exception e){
													e.printStackTrace();
												}
											}
											
										};
										t1.start();
									}

								} else {
									// A body with success false stores null as the user ID, which
									// setDatapoint checks before sending.
									AIBSharedPreference.getInstance(context)
											.setStringValue(
													StringConstants.PREF_USER_ID,
													null);
								}
							} catch (JSONException e) {
							}
						}
						// Only the first handled response sends the "-1" data point; a null body
						// or a JSON error still reaches here, so isActive is set even then.
						if (!isActive) {
							setDatapoint(mContext, "-1", null, null, null,
									null, null);
						}
						isActive = true;
					}
				});
	}
	
	private static void initSessions(){
		// isActive becomes true only after a successful registeruser response. Until then, every
		// startInbox call stops the previous scheduler and builds a new scheduler, watcher and
		// session job.
		if (!isActive) {
			// The old scheduler is stopped so its jobs end before the new ones start.
			if (sJobDispatcher != null) sJobDispatcher.stop();
			sJobDispatcher = new JobScheduler();
			sAppStateWatcher = new AppStateWatcher(mContext,
					sAppStateChangedCallback);
			sSessionJob = new SessionJob(mContext);
			// The session job is added before start() and the watcher after; forceEventFlush below
			// needs both sJobDispatcher and sSessionJob set.
			sJobDispatcher.addJob(sSessionJob);
			sJobDispatcher.start();
			sJobDispatcher.addJob(sAppStateWatcher);

			forceEventFlush();

			// The session ID and start time are set before startSession queues the first start
			// event.
			generateSessionID();
			// Crash reports go to AICrashSender and carry only the stack trace and thread details
			// fields.
			ACRA.init(((Activity) mContext).getApplication());
			ACRA.getErrorReporter().setReportSender(new AICrashSender());
			ACRA.getConfig().setCustomReportContent(
					new ReportField[] { ReportField.STACK_TRACE,
							ReportField.THREAD_DETAILS, });

			SessionEvent.setSessionStartEventTimeToNow();

			// start session event
			startSession();

			ConnectionStateWatcher.initRequestManager(mContext);
			// The session job is registered as a listener for connection changes.
			ConnectionStateWatcher.addConnectionListener(sSessionJob);
		}
	}

	/**
	 * After the device and manifest checks, asks GCM to register with the stored sender ID when no
	 * registration exists, or else sends the existing registration ID with the stored user ID
	 * through WSUtils.
	 */
	static void registerGCM(Context context) {
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		String regId = GCMRegistrar.getRegistrationId(context);
		// GCMRegistrar returns an empty string when the device has no registration.
		if (regId.equals("")) {
			// Registration is not present, register now with GCM
			String GCM_KEY = AIBSharedPreference.getInstance(context)
					.getStringValue(StringConstants.PREF_GCM_KEY, null);
			GCMRegistrar.register(context, GCM_KEY);
		} else {
			// Device is already registered on GCM
			if (AIBSharedPreference.getInstance(context).getStringValue(
					StringConstants.PREF_USER_ID, null) != null) {
				// Registers user on our server
				String userId = AIBSharedPreference.getInstance(context)
						.getStringValue(StringConstants.PREF_USER_ID, null);
				if (userId != null)
					WSUtils.registerGCMID(regId, userId, context);
			}
		}
	}

	/**
	 * This method is used to fire data points
	 * 
	 * @param context
	 * @param dataPointID
	 * @param detail1
	 * @param detail2
	 * @param detail3
	 * @param detail4
	 * @param detail5
	 */
	public static void setDatapoint(final Context context, String dataPointID,
			String detail1, String detail2, String detail3, String detail4,
			String detail5) {
		// Nothing is sent when no user ID is stored, so calls before a successful registration are
		// dropped; null details are left out of the request.
		RequestParams params = new RequestParams();
		if (AIBSharedPreference.getInstance(context).getStringValue(
				StringConstants.PREF_USER_ID, null) != null) {
			String userId = AIBSharedPreference.getInstance(context)
					.getStringValue(StringConstants.PREF_USER_ID, null);
			params.put("dp_id", dataPointID);
			params.put("user_id", userId);
			if (detail1 != null)
				params.put("detail1", detail1);
			if (detail2 != null)
				params.put("detail2", detail2);
			if (detail3 != null)
				params.put("detail3", detail3);
			if (detail4 != null)
				params.put("detail4", detail4);
			if (detail5 != null)
				params.put("detail5", detail5);

			AppInBoxWS.post(context, "data_point_call", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String response) {
							super.onSuccess(statusCode, headers, response);
							try {
								// A success of 0 shows the server's error_message in an alert
								// dialog on the given context; malformed JSON is ignored.
								JSONObject jobj = new JSONObject(response);
								if (!BooleanUtils.toBoolean(jobj
										.getInt("success"))) {
									String message = jobj
											.getString("error_message");
									Utility.showAlertDialog(context, "Error",
											message);
								}
							} catch (JSONException e) {
							}
						}
					});
		}
	}

	/*
	 * This is used to send the crash events and put the scheduler to wait for
	 * exit
	 */

	public static void sendCrash(long timeInMilliseconds, String title,
			String message) {
		// The end event is queued before the crash event, both stamped with the crash time, then
		// both are flushed and the job marked urgent.
		SessionEndEvent session = new SessionEndEvent(timeInMilliseconds);
		sSessionJob.addEvent(session);
		CrashEvent crashEvent = new CrashEvent(timeInMilliseconds, title,
				message);
		sSessionJob.addEvent(crashEvent);
		forceEventFlush();
		// The TerminateJob is added only after the flush, so it is queued behind the urgent
		// session job.
		sJobDispatcher.addJob(new TerminateJob(sJobDispatcher));
		sJobDispatcher.waitForExit();
	}
}
