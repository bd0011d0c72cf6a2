/*
 * Builds the settings screen in code: a header and two switches whose starting states come from
 * the SDK's stored preferences. Unset preferences read as opt-out off and notifications on.
 * Toggling a switch updates the stored flag and posts the stored user id to the matching
 * web-service URL through AppInBoxWS, with a plain response handler whose result nothing here
 * reads. Every preference read and write goes through the single AIBSharedPreference instance.
 */
package com.evvalio.appinbox;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.BooleanUtils;
import com.evvalio.appinbox.utils.Dim;
import com.evvalio.appinbox.utils.I18N;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.WSConstant;

/**
 * The inbox settings: opting out of the SDK's requests, and whether to receive notifications.
 */
public class SettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, which runs last, because Android rejects window
		// features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		final AIBSharedPreference prefs = AIBSharedPreference.getInstance(this);

		LinearLayout llMain = new LinearLayout(this);
		llMain.setOrientation(LinearLayout.VERTICAL);
		llMain.setBackgroundColor(Color.WHITE);

		TextView txtHeader = new TextView(this);
		txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(36, this));
		txtHeader.setTextColor(Color.parseColor(StringConstants.BOTTOM_VIEW_TEXT_COLOR));
		txtHeader.setBackgroundColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
		txtHeader.setGravity(Gravity.CENTER_VERTICAL);
		txtHeader.setPadding(Dim.getDp(10, this), 0, Dim.getDp(10, this), 0);
		txtHeader.setText(I18N.l("settings_option"));
		llMain.addView(txtHeader, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, Dim.getW(96)));

		Switch swOptOut = newSwitch(I18N.l("opt_out_option"),
				prefs.getBooleanValue(StringConstants.PREF_OPT_OUT, false));
		swOptOut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The request goes out before the opt-out is stored, since AppInBoxWS sends
				// nothing while it is set.
				if (isChecked) {
					post(WSConstant.WS_URL_OPTOUT, userParams());
					prefs.setBooleanValue(StringConstants.PREF_OPT_OUT, true);
				} else {
					// Here the flag is cleared first, so AppInBoxWS lets the reset request itself
					// go out.
					prefs.setBooleanValue(StringConstants.PREF_OPT_OUT, false);
					post(WSConstant.WS_URL_RESET_OPTOUT, userParams());
				}
			}
		});
		llMain.addView(swOptOut);

		Switch swNotification = newSwitch(I18N.l("notification_option"),
				prefs.getBooleanValue(StringConstants.PREF_NOTIFICATION, true));
		swNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is stored before posting, so the local setting changes even when
				// AppInBoxWS drops the request because the user opted out.
				prefs.setBooleanValue(StringConstants.PREF_NOTIFICATION, isChecked);
				RequestParams params = userParams();
				// The preference is sent as a number string; for example, turning notifications
				// off sends "0".
				params.put(WSConstant.PRM_NOTIFICATION_PREFERENCE, BooleanUtils.toInt(isChecked) + "");
				post(WSConstant.WS_URL_SAVE_NOTIFICATION_PREFERENCE, params);
			}
		});
		llMain.addView(swNotification);

		setContentView(llMain);
	}

	/**
	 * The checked state is set here, before the caller attaches its listener, so setting the
	 * starting state sends no request.
	 */
	private Switch newSwitch(String label, boolean checked) {
		Switch sw = new Switch(this);
		sw.setText(label);
		sw.setTextSize(TypedValue.COMPLEX_UNIT_PX, Dim.getSp(30, this));
		sw.setTextColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
		sw.setPadding(Dim.getDp(10, this), Dim.getDp(15, this), Dim.getDp(10, this), Dim.getDp(15, this));
		sw.setChecked(checked);
		return sw;
	}

	/**
	 * The user id is read again on each toggle rather than once when the screen opens.
	 */
	private RequestParams userParams() {
		RequestParams params = new RequestParams();
		params.put(WSConstant.PRM_USER_ID, AIBSharedPreference.getInstance(this)
				.getStringValue(StringConstants.PREF_USER_ID));
		return params;
	}

	/**
	 * Every request here goes through AppInBoxWS, so its opt-out check covers all of them.
	 */
	private void post(String url, RequestParams params) {
		AppInBoxWS.post(this, url, params, new AsyncHttpResponseHandler());
	}
}
