/*
 * Shows an in-app message inbox in a dialog-like window. Messages are cached as a JSON array
 * string in shared preferences, refreshed from the web service on each resume, and shown one at a
 * time in a WebView that loads a bundled HTML page. currentIndex is the shared cursor:
 * loadMessageInWebView turns a message id into it, loadMessageAtIndex renders it and sets the
 * navigation bar, and the Next, Previous and Delete actions move it. setupUI builds the whole view
 * tree in code during onCreate, so the view fields exist before onResume starts any load.
 */
package com.evvalio.appinbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvalio.appinbox.model.DeviceInfo;
import com.evvalio.appinbox.model.MessageBy;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.AppInBoxWS;
import com.evvalio.appinbox.utils.BooleanUtils;
import com.evvalio.appinbox.utils.Dim;
import com.evvalio.appinbox.utils.I18N;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.Utility;
import com.evvalio.appinbox.views.ActionBarTextView;

import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxActivity extends Activity {

    private TextView txtHeader, txtHorizontalLine;
    private LinearLayout llNext, llPrevious, llBottom, llBottomClose, llPreviousNextParent, llReplyParent, llReplyMessage;
	private WebView webContent;
	private EditText edtReplyMessage;
	private ImageView imgReplySend;
	/**
	 * In-memory copy of the cached message list. loadMessageInWebView rereads it from preferences,
	 * and it is written back after every render or delete, so the stored string and this array
	 * stay in step.
	 */
	JSONArray messages = null;
	/**
	 * Position of the shown message in messages. -1 means none has been chosen yet;
	 * loadMessageInWebView turns it into the last index, which is still -1 for an empty list. It
	 * is saved across recreation in onSaveInstanceState.
	 */
	int currentIndex = -1;
	/**
	 * Set from the last successful get_messages response. The page gets the suggestions script
	 * call only when the plan string is exactly "Free".
	 */
	private boolean isFreeAccount = false;
	/**
	 * Values for the shown message that are handed to the page in onPageFinished. body falls back
	 * to a localized notice paragraph when no message is shown.
	 */
	private String subject = "", body = "";
	/**
	 * Decides in onPageFinished whether the page's message_box_header element is hidden or shown.
	 */
	private boolean isNoMessage = true;
	private JSInterface jsInterface;
    private PopupWindow popupWindow;
	/**
	 * from holds the app_name of the shown message. suggestedApps is the query URL rebuilt on each
	 * render from stored keys and device details.
	 */
	String from = "", suggestedApps = "";
    /**
     * Holds 90% of the display size in pixels, computed before setupUI; perHeight becomes the
     * fixed height of the root layout.
     */
    private int perWidth;
    private int perHeight;


    /**
     * Only the cursor is saved. The message list is reread from preferences, so the index alone
     * returns to the same message as long as the stored list has not changed.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("current_index", currentIndex);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The cursor is restored before any load, so onResume's loadMessageInWebView(null) keeps
		// it instead of replacing it with the newest message.
		if (savedInstanceState != null) {
			currentIndex = savedInstanceState.getInt("current_index");
		}
		// Must run before setupUI, which reads perHeight for the root layout.
		getScreenHeight();
		DisplayMetrics displaymetrics = new DisplayMetrics();
	    
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		float deviceHeight, deviceWidth;
		
	    // In landscape both values take heightPixels, the shorter side. For example, a 1920x1080
	    // landscape screen yields 1080 for width and height alike, while portrait uses the real
	    // width and height.
	    if (displaymetrics.heightPixels < displaymetrics.widthPixels) {
	    	deviceWidth = displaymetrics.heightPixels;
	    	deviceHeight = displaymetrics.heightPixels;
	    	Dim.isLandscape = true;
	    } else {
	    	deviceWidth = displaymetrics.widthPixels;
	    	deviceHeight = displaymetrics.heightPixels;
	    	Dim.isLandscape = false;
	    }
	    // These multipliers are stored as static fields on Dim before setupUI runs, and setupUI
	    // sizes its views through Dim.getW and Dim.getH.
	    Dim.hMultiplier = deviceHeight / Dim.hReference;
		Dim.wMultiplier = deviceWidth / Dim.wReference;
		setupUI();
        // Clears the window background so that areas outside the root layout draw nothing of their
        // own.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

    /**
     * Measures the default display and keeps 90% of each side, rounded. For example, 1080x1920
     * gives perWidth 972 and perHeight 1728. Display.getSize is absent on very old platforms,
     * where the NoSuchMethodError path reads the deprecated getWidth and getHeight instead.
     */
    private void getScreenHeight() {

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();

        try {
            display.getSize(size);
        } catch (NoSuchMethodError e) {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        float width = size.x;
        float height = size.y;

        perWidth = Math.round(width * 0.90f);
        perHeight = Math.round(height * 0.90f);
    }
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	// Replaces the stored intent so the following onResume sees the new message id extra.
    	// Without this, getIntent would keep returning the launch intent.
    	setIntent(intent);
    }
    
    /**
     * Reloads on every resume. The message id extra is removed before use, so a later resume, such
     * as returning from Settings or the share chooser, does not jump back to that message.
     */
    @Override
	protected void onResume() {
		super.onResume();
		
		
		if (getIntent().hasExtra("put_ex_message_id")) {
			String msgId = getIntent().getStringExtra("put_ex_message_id");
			getIntent().removeExtra("put_ex_message_id");
			loadMessages(msgId);
		} else {
			loadMessages(null);
		}
	}
    
    /**
     * Renders the cached list at once, then asks get_messages for anything newer than the stored
     * last id and renders again when the reply arrives. With no stored user id, only a toast is
     * shown and nothing loads. The progress dialog is shown only when the user has not opted out.
     */
    private void loadMessages(final String msgId) {
    	RequestParams params = new RequestParams();
    	String userId = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_USER_ID, null);
    	if (userId == null) {
    		Toast.makeText(this, I18N.l("inbox_unavailable"), Toast.LENGTH_LONG).show();
    	} else {
    		String lastMessageId = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_LAST_MESSAGE_ID, null);
    		params.put("user_id", userId);
    		if (lastMessageId != null) {
    			params.put("last_message_id", lastMessageId);
    		}
    		
    		// Shows cached content right away, so the screen is filled while the request is in
    		// flight.
    		loadMessageInWebView(msgId);
    		
    		boolean isOptout = AIBSharedPreference.getInstance(this).getBooleanValue(StringConstants.PREF_OPT_OUT, false);
    		// The dialog is created even when it is not shown, so both callbacks can close it
    		// without checks.
    		final ProgressDialog mDialog = new ProgressDialog(this);
    		
    		if (!isOptout) {
	    		mDialog.setMessage("Loading...");
	    		mDialog.setCancelable(false);
	            mDialog.show();
    		}
            AppInBoxWS.post(this, "get_messages", params, new AsyncHttpResponseHandler(){
    			
    			@Override
    			public void onSuccess(int statusCode, Header[] headers, String content) {
    				super.onSuccess(statusCode, headers, content);
    				
    				try {
						JSONObject res = new JSONObject(content);
						// success arrives as an integer and is converted to a boolean. When it is
						// false, nothing is stored or rendered again, but the dialog still closes
						// because its try block below is separate from this one.
						if(BooleanUtils.toBoolean(res.getInt("success"))){
							
							// These stored values are read back in loadMessageAtIndex to build the
							// suggestions URL.
							AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(StringConstants.PREF_EB_API_KEY, res.getString("everbadge_api_key"));
							
							AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(StringConstants.PREF_APP_CATEGORY_ID, res.getString("app_category_id"));
							AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(StringConstants.PREF_CONTENT_RATING, res.getString("content_rating"));
							
							// Merges into the stored list, not the field. This local messages
							// variable shadows the field, which changes only when
							// loadMessageInWebView rereads preferences.
							String sMessages = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(StringConstants.PREF_MESSAGES, "[]");
					        JSONArray messages = new JSONArray(sMessages);
							JSONArray responseMessages = res.getJSONArray("messages");
							String lastID = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(StringConstants.PREF_LAST_MESSAGE_ID, null);
							// New messages are appended in response order, and any id already
							// stored is skipped. lastID ends as the id of the final response item
							// even if that item was a duplicate, and keeps the stored value when
							// the response is empty.
							for (int i = 0; i < responseMessages.length(); i++) {
								JSONObject message = responseMessages.getJSONObject(i);
								if (!Utility.hasMessage(messages, message.getString("id"))) {
									messages.put(message);
								}
								
								lastID = message.getString("id");
							}
							
							// The unread count is forwarded as a broadcast through Utility, only
							// when the response includes it.
							if (res.has("unread_count")) {
								Utility.sendMessageUnreadBroadcast(res.getString("unread_count"), InboxActivity.this);
							}
							
							isFreeAccount = false;
							if (res.has("pricing_plan") && res.getString("pricing_plan").equals("Free")) {
								isFreeAccount = true;
							}
							
							// Both writes must come before the render calls below, because
							// loadMessageInWebView reads the list back from preferences.
							AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(StringConstants.PREF_LAST_MESSAGE_ID, lastID);
							AIBSharedPreference.getInstance(InboxActivity.this).setStringValue(StringConstants.PREF_MESSAGES, messages.toString());
							
							// An explicit id wins; otherwise the newest response item is shown,
							// and with nothing new the current cursor stays. For example, with the
							// cursor at 2 of 5 messages and a response adding ids a and b, lastID
							// is b at index 6, so the view jumps there.
							if (msgId != null) {
								loadMessageInWebView(msgId);
							} else {
								if (responseMessages.length() > 0) {
									loadMessageInWebView(lastID);
								} else {
									loadMessageInWebView(msgId);
								}
									
							}
						}
					} catch (JSONException e) {
					}
    				try{
    					mDialog.hide();
						mDialog.dismiss();
    				}catch(Exception ex){}
    			}
    			
    			@Override
    			public void onFailure(Throwable error, String content) {
    				super.onFailure(error, content);
    				mDialog.hide();
					mDialog.dismiss();
				}
    		
    		});
                    
    	}
    }
    
    /**
     * Rereads the stored list into the field, points currentIndex at the entry whose id equals
     * msgId, and renders it. The match is String.equals against the raw stored value, so only ids
     * kept as JSON strings match. A null or unmatched id leaves the cursor as it was. Only -1 is
     * replaced by the last index: 4 messages give 3, and an empty list gives -1, the no-message
     * view. A parse error leaves the screen unchanged.
     */
    private void loadMessageInWebView(String msgId) {
    	try {
			String sMessages = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(StringConstants.PREF_MESSAGES, "[]");
			messages = new JSONArray(sMessages);
			if (msgId != null) {
				for (int i = 0; i < messages.length(); i++) {
					if (msgId.equals(((JSONObject) messages.get(i)).get("id"))) {
						currentIndex = i;
						break;
					}
				}
			}
			
			if (currentIndex == -1) currentIndex = messages.length() -1;
			
			loadMessageAtIndex(currentIndex);
		} catch (JSONException e) {
		} 
    }
	
	/**
	 * Makes the given index the cursor and redraws everything that depends on it: header,
	 * navigation bar, read state and page. Callers pass -1 or a valid index; Next and Previous
	 * only call it with currentIndex plus or minus 1 while the matching button is visible. The
	 * list, including any read flag added here, is written back to preferences at the end.
	 */
	private void loadMessageAtIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		try {
			// Default content for the no-message case; it is overwritten below when an index is
			// given.
			body = "<p>"+I18N.l("no_messages_notice")+"</p>";
			if (currentIndex >= 0) {
				isNoMessage = false;
				JSONObject message = (JSONObject) messages.get(currentIndex);
				body = message.getString("body");
				from = message.getString("app_name");
				subject = message.getString("subject");

				// Both buttons start hidden and are shown again by position: index 0 shows only
				// Next, the last index shows only Previous, and any index between shows both. With
				// 3 messages, index 1 shows both. INVISIBLE views keep their space but get no
				// touches, which keeps the cursor in range.
				llPrevious.setVisibility(View.INVISIBLE);
				llNext.setVisibility(View.INVISIBLE);
				if (currentIndex == 0) {
					llNext.setVisibility(View.VISIBLE);
				} else if (currentIndex == (messages.length() - 1)){
					llPrevious.setVisibility(View.VISIBLE);
				} else {
					llNext.setVisibility(View.VISIBLE);
					llPrevious.setVisibility(View.VISIBLE);
				}
				
				// A single message swaps the whole navigation bar for the Close bar, which
				// overrides the Next button shown above for index 0.
				if (currentIndex == 0 && messages.length() == 1) {
					llBottomClose.setVisibility(View.VISIBLE);
					llPreviousNextParent.setVisibility(View.GONE);
				} else {
					llBottomClose.setVisibility(View.GONE);
					llPreviousNextParent.setVisibility(View.VISIBLE);
				}
				
				// A missing is_read key marks a message as unread. The server is told once and the
				// local flag is set, so revisiting the message sends no second request.
				if (!message.has("is_read")) {
					String msgId = message.getString("id");
					markMessageAsRead(msgId);
					message.put("is_read", true);
				}
			
			} else {
				isNoMessage = true;
				subject = from = "";
				llBottomClose.setVisibility(View.VISIBLE);
				llPreviousNextParent.setVisibility(View.GONE);
			}
		
			txtHeader.setText(subject);
			// The page, chrome client and bridge object are set up again on every render.
			// JavaScript must be on for the injected loadMsg, loadAds and header calls to run, and
			// the bridge exposes JSInterface.openLink to the page under the name jsinterface.
			webContent.setWebChromeClient(new WebChromeClient());
			webContent.getSettings().setJavaScriptEnabled(true);
			jsInterface = new JSInterface(this);
			webContent.addJavascriptInterface(jsInterface, "jsinterface");
			webContent.loadUrl("file:///android_asset/a_mobile_responsive_evvalio.html");
			DeviceInfo deviceInfo = new DeviceInfo(this);
			String ebKey = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_EB_API_KEY);
			String contentRating = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(StringConstants.PREF_CONTENT_RATING);
			String appCate = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(StringConstants.PREF_APP_CATEGORY_ID);
			String adId = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(StringConstants.PREF_ANDROID_AD_ID, "");
			// The query carries the stored API key, category and content rating, the OS version, a
			// tablet flag of 0 or 1, the country code, package name, language and stored ad id.
			// The ad id defaults to an empty string.
			suggestedApps = "http://suggestions.partner.example?api_key="+ebKey+"&category="+appCate+"&os=android"+"&content_rating="+contentRating+"&os_ver="+deviceInfo.getDeviceOSVersion()+"&tablet="+BooleanUtils.toInt(isTablet(this))+"&country_code="+deviceInfo.getIso2Code()+"&source="+getApplicationContext().getPackageName()+"&lang="+Locale.getDefault().getLanguage()+"&device_id="+ adId;
			// setAllowUniversalAccessFromFileURLs exists only from Jelly Bean on, so older
			// platforms skip the call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				webContent.getSettings().setAllowUniversalAccessFromFileURLs(false);
			}
			// The client is set after loadUrl in the same main-thread call, and the page finishes
			// loading later, so onPageFinished still fires for this load. The callback reads the
			// from, body and suggestedApps fields as they are when it runs.
			webContent.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					// Filters on the bundled page's file name, so pages reached by navigating
					// inside the view get no injection.
					if (url.endsWith("a_mobile_responsive_evvalio.html")) {
						// Values are passed as quoted JS string literals so quotes in the message cannot break the script
						webContent.loadUrl("javascript:loadMsg("+JSONObject.quote(from)+", "+JSONObject.quote(body.trim())+")");
						if (isFreeAccount) {
							webContent.loadUrl("javascript:loadAds("+JSONObject.quote(suggestedApps)+")");						
						}
						
						// Calls the page's $ function to show or hide the element with id
						// message_box_header, depending on whether a real message is shown.
						if (isNoMessage) {
							webContent.loadUrl("javascript:$('#message_box_header').hide();");
						} else {
							webContent.loadUrl("javascript:$('#message_box_header').show();");
						}
					}
					
				}
			});
			
		} catch (JSONException e) {
			Log.e(StringConstants.SDK_NAME, "JSON Exception ::: " + e.getMessage());
		}
		
		// Runs even after a JSONException, so a read flag set above still reaches preferences.
		AIBSharedPreference.getInstance(this).setStringValue(StringConstants.PREF_MESSAGES, messages.toString());
	}
	
	/**
	 * Removes the entry, saves the shorter list, then keeps the same index unless it fell off the
	 * end. For example, deleting index 2 of 3 leaves length 2, so index 1 is shown; deleting the
	 * only message gives index -1, the no-message view. The menu offers Delete only when
	 * currentIndex is at least 0.
	 */
	private void deleteMessageAtIndex(int currentIndex) {
		messages = Utility.removeFromJSONArray(currentIndex, messages);
		AIBSharedPreference.getInstance(this).setStringValue(StringConstants.PREF_MESSAGES, messages.toString());
		if (currentIndex >= messages.length()) {
			loadMessageAtIndex(currentIndex - 1);
		} else {
			loadMessageAtIndex(currentIndex);
		}
	}
	
	/**
	 * Returns null instead of throwing when the index is out of range, including -1, because
	 * JSONArray.get raises JSONException there.
	 */
	private JSONObject getMessageAtIndex(int currentIndex) {
		JSONObject message = null;
		try {
			message = (JSONObject) messages.get(currentIndex);
		} catch (JSONException e) {
		}
		
		return message;
	}
	
	/**
	 * Sends the read notice without waiting for it. A parseable reply with unread_count updates
	 * the broadcast count; a failure is ignored, and the local is_read flag set by the caller
	 * stays.
	 */
	private void markMessageAsRead(String msgId) {
		String userId = AIBSharedPreference.getInstance(this).getStringValue(StringConstants.PREF_USER_ID, null);
    	RequestParams params = new RequestParams();
    	params.put("user_id", userId);
		params.put("message_id", msgId);

        AppInBoxWS.post(this, "markasread", params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				super.onSuccess(statusCode, headers, content);
				try {
					JSONObject json = new JSONObject(content);
					
					if (json.has("unread_count")) {
						Utility.sendMessageUnreadBroadcast(json.getString("unread_count"), InboxActivity.this);
					}
				} catch (JSONException e) {
				}
			
			}

            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
            }
		});
	}
	/**
	 * Builds the view tree top to bottom: a header bar with the subject and a menu icon, the
	 * WebView area, a bottom stack holding the hidden reply panel over the Previous/Next bar, and
	 * a separate Close bar. loadMessageAtIndex shows only one of the Previous/Next bar and the
	 * Close bar at a time. The views kept in fields are the ones later code changes or reads.
	 */
	private void setupUI() {
		
			// requestWindowFeature must be called before setContentView, or the platform throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout llMain = new LinearLayout(this);
			llMain.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams llMainParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, perHeight);
			llMain.setLayoutParams(llMainParam);
			
			LinearLayout.LayoutParams llHeaderParam = new LinearLayout.LayoutParams(Dim.getW(768), Dim.getW(96));
			LinearLayout llHeader = new LinearLayout(this);
			llHeader.setLayoutParams(llHeaderParam);
			llHeader.setBackgroundColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
			llHeader.setPadding(Dim.getDp(10, this), Dim.getDp(0, this), Dim.getDp(10, this), Dim.getDp(0, this));
			llHeader.setOrientation(LinearLayout.HORIZONTAL);
			llHeader.setGravity(Gravity.CENTER_VERTICAL);
			
			txtHeader = new TextView(this);
			txtHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX,Dim.getSp(36, this));
			txtHeader.setSingleLine();
			txtHeader.setTextColor(Color.parseColor(StringConstants.BOTTOM_VIEW_TEXT_COLOR));
			txtHeader.setText("");
			txtHeader.setEllipsize(TextUtils.TruncateAt.END);
			// Weight 1 lets the subject take the width the menu icon leaves free, and the end
			// ellipsis cuts long subjects to one line.
			LinearLayout.LayoutParams txtHeaderParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			txtHeader.setLayoutParams(txtHeaderParams);

            ImageView imgActionBarIcon = new ImageView(this);
            imgActionBarIcon.setImageDrawable(Utility.getDrawableImage("img_actionbar.png", this, Dim.getW(40), Dim.getW(40)));
			LinearLayout.LayoutParams imgActionBarIconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imgActionBarIcon.setPadding(Dim.getDp(10, this), 0, Dim.getDp(10, this), 0);
			imgActionBarIcon.setLayoutParams(imgActionBarIconParams);
			
			// The menu is anchored to this icon, and displayPopWindow uses it as the drop-down
			// anchor.
			imgActionBarIcon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					displayPopWindow(v);
					
				}
			});

			llHeader.addView(txtHeader);
			llHeader.addView(imgActionBarIcon);

			RelativeLayout rlContentView = new RelativeLayout(this);
			rlContentView.setBackgroundColor(Color.WHITE);
			rlContentView.setGravity(Gravity.BOTTOM);
			RelativeLayout.LayoutParams llContentViewParam = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					Dim.getH(850));
			rlContentView.setLayoutParams(llContentViewParam);

			webContent = new WebView(this);
			webContent.setBackgroundColor(Color.parseColor(StringConstants.WEBVIEW_BACKGROUND_COLOR));
			LinearLayout.LayoutParams webContentParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			webContent.setLayoutParams(webContentParam);
			rlContentView.addView(webContent);

			llBottom = new LinearLayout(this);
			llBottom.setOrientation(LinearLayout.VERTICAL);
			llBottom.setBackgroundColor(Color.WHITE);
			LinearLayout.LayoutParams llBottomParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llBottom.setLayoutParams(llBottomParam);

			// Starts GONE. The Reply menu item shows it; Send, Next, Previous, or opening the menu
			// while a message is shown hides it again.
			llReplyParent = new LinearLayout(this);
			llReplyParent.setVisibility(View.GONE);
			llReplyParent.setOrientation(LinearLayout.VERTICAL);
			llReplyParent.setBackgroundColor(Color.WHITE);
			LinearLayout.LayoutParams llReplyParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llReplyParent.setLayoutParams(llReplyParam);
			txtHorizontalLine = new TextView(this);
			LinearLayout.LayoutParams txtHorizontalLineParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					Dim.getDp(2, this));
			txtHorizontalLine.setLayoutParams(txtHorizontalLineParam);
			txtHorizontalLine.setBackgroundColor(Color.parseColor("#33b5e5"));
			
			llReplyMessage = new LinearLayout(this);
			LinearLayout.LayoutParams llReplyMessageParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llReplyMessage.setLayoutParams(llReplyMessageParam);
			llReplyMessage.setGravity(Gravity.CENTER_VERTICAL);
			llReplyMessage.setPadding(0, Dim.getDp(7, this), 0,Dim.getDp(5, this));
			llReplyMessage.setOrientation(LinearLayout.HORIZONTAL);
			
			edtReplyMessage = new EditText(this);
			LinearLayout.LayoutParams edtReplyMessageParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			edtReplyMessageParam.setMargins(Dim.getDp(5, this), 0, 0, 0);
			edtReplyMessage.setLayoutParams(edtReplyMessageParam);
			edtReplyMessage.setHint("Type message");
			
			imgReplySend = new ImageView(this);
			LinearLayout.LayoutParams btnReplySendParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			btnReplySendParam.setMargins(Dim.getDp(18, this), 0, Dim.getDp(10, this), 0);
			imgReplySend.setLayoutParams(btnReplySendParam);

			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				imgReplySend.setBackgroundDrawable(Utility.getDrawableImage("img_reply_send_btn.png", this, Dim.getW(60),Dim.getW(60)));
			} else {
				imgReplySend.setBackground(Utility.getDrawableImage("img_reply_send_btn.png", this, Dim.getW(60),Dim.getW(60)));
			}
			// Sends the typed text as a reply to the shown message and copies its owner and
			// message_id fields when present (message_id, not id). The panel and keyboard close at
			// once, without waiting for the reply. Only a successful reply shows a toast with the
			// server's message text.
			imgReplySend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					String userId = AIBSharedPreference.getInstance(InboxActivity.this).getStringValue(StringConstants.PREF_USER_ID, null);
					
					final JSONObject message = getMessageAtIndex(currentIndex);
					
			    	RequestParams params = new RequestParams();
			    	params.put("user_id", userId);
			    	if (message.has("owner")) {
			    		try {
							params.put("owner", message.getString("owner"));
						} catch (JSONException e) {
						}
			    	}
			    	if (message.has("message_id")) {
			    		try {
							params.put("message_id", message.getString("message_id"));
						} catch (JSONException e) {
						}
			    	}
					params.put("body", String.valueOf(edtReplyMessage.getText()));
			        
                    AppInBoxWS.post(InboxActivity.this, "reply_message", params, new AsyncHttpResponseHandler(){
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, String content) {
							super.onSuccess(statusCode, headers, content);
							
							try {
								JSONObject res = new JSONObject(content);
								if(BooleanUtils.toBoolean(res.getInt("success"))){
									
									String message = res.getString("message");
									Toast.makeText(InboxActivity.this, message, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
					
					// Hide keyboard
					InputMethodManager mgr = (InputMethodManager) InboxActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.hideSoftInputFromWindow(edtReplyMessage.getWindowToken(), 0);
					llReplyParent.setVisibility(View.GONE);
				}
			});
			
			llReplyMessage.addView(edtReplyMessage);
			llReplyMessage.addView(imgReplySend);

			llReplyParent.addView(txtHorizontalLine);
			llReplyParent.addView(llReplyMessage);
			
			llPreviousNextParent = new LinearLayout(this);
			llPreviousNextParent.setBackgroundColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
			llPreviousNextParent.setGravity(Gravity.CENTER_VERTICAL);
			llPreviousNextParent.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llPreviousNextParentParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llPreviousNextParent.setLayoutParams(llPreviousNextParentParam);

			llPrevious = new LinearLayout(this);
			llPrevious.setBackgroundColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
			llPrevious.setGravity(Gravity.CENTER|Gravity.CENTER_VERTICAL);
			llPrevious.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llPreviousParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			llPrevious.setPadding(0, Dim.getDp(15, this), 0,Dim.getDp(15, this));
			llPrevious.setLayoutParams(llPreviousParam);

			ImageView imgPrevious = new ImageView(this);
            imgPrevious.setImageDrawable(Utility.getDrawableImage("img_previous.png", this, Dim.getW(25),Dim.getW(42)));
			LinearLayout.LayoutParams imgPreviousParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imgPrevious.setLayoutParams(imgPreviousParams);

			TextView txtPrevious = new TextView(this);
			txtPrevious.setTextSize(TypedValue.COMPLEX_UNIT_PX,Dim.getSp(26, this));
			txtPrevious.setTypeface(null, Typeface.BOLD);
			txtPrevious.setTextColor(Color.parseColor(StringConstants.BOTTOM_VIEW_TEXT_COLOR));
			txtPrevious.setText(I18N.l("previous_button"));
			LinearLayout.LayoutParams txtPreviousParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			txtPreviousParam.setMargins(Dim.getDp(30, this), 0, 0, 0);
			txtPrevious.setLayoutParams(txtPreviousParam);

			llPrevious.addView(imgPrevious);
			llPrevious.addView(txtPrevious);

			llNext = new LinearLayout(this);
			llNext.setBackgroundColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
			llNext.setGravity(Gravity.CENTER|Gravity.CENTER_VERTICAL);
			llNext.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llNextParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			llNext.setPadding(0, Dim.getDp(15, this), 0, Dim.getDp(15, this));
			llNext.setLayoutParams(llNextParam);

			TextView txtNext = new TextView(this);
			txtNext.setTextSize(TypedValue.COMPLEX_UNIT_PX,Dim.getSp(26, this));
			txtNext.setTypeface(null, Typeface.BOLD);
			txtNext.setTextColor(Color.parseColor(StringConstants.BOTTOM_VIEW_TEXT_COLOR));
			txtNext.setText(I18N.l("next_button"));
			LinearLayout.LayoutParams txtNextParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			txtNextParam.setMargins(0, 0, Dim.getDp(30, this), 0);
			txtNext.setLayoutParams(txtNextParam);

			ImageView imgNext = new ImageView(this);
            imgNext.setImageDrawable(Utility.getDrawableImage("img_next.png", this, Dim.getW(25), Dim.getW(42)));
			LinearLayout.LayoutParams imgNextParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imgNext.setLayoutParams(imgNextParams);

			llNext.addView(txtNext);
			llNext.addView(imgNext);
			// Uses a touch listener instead of a click listener: DOWN highlights the button, and
			// UP restores the colour and moves the cursor forward. Returning true consumes DOWN,
			// which is what lets this view receive the matching UP.
			llNext.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						llNext.setBackgroundColor(Color.parseColor(StringConstants.COLOR_77C5DD));
						break;
					case MotionEvent.ACTION_UP:
						llNext.setBackgroundColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
						loadMessageAtIndex(currentIndex + 1);
						llReplyParent.setVisibility(View.GONE);
						break;
					default:
						break;
					}

					return true;
				}
			});

			// Mirrors the Next handler but moves the cursor back by one; the button is hidden at
			// index 0, so the cursor cannot go below 0 here.
			llPrevious.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						llPrevious.setBackgroundColor(Color.parseColor(StringConstants.COLOR_77C5DD));
						break;
					case MotionEvent.ACTION_UP:
						llPrevious.setBackgroundColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
						loadMessageAtIndex(currentIndex - 1);
						llReplyParent.setVisibility(View.GONE);
						break;
					default:
						break;
					}

					return true;
				}
			});

			ImageView imgDividerNP = new ImageView(this);
            imgDividerNP.setImageDrawable(Utility.getDrawableImage("img_devider.png", this, Dim.getW(2),Dim.getW(55)));
			LinearLayout.LayoutParams imgDividerParamsNP = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imgDividerNP.setLayoutParams(imgDividerParamsNP);

			llPreviousNextParent.addView(llPrevious);
			llPreviousNextParent.addView(imgDividerNP);
			llPreviousNextParent.addView(llNext);
			
			llBottom.addView(llReplyParent);
			llBottom.addView(llPreviousNextParent);
			
			// Close bar used when there is no message or only one. A blank weighted cell and a
			// divider push the Close button into the right half, matching where Next sits in the
			// other bar.
			llBottomClose = new LinearLayout(this);
			llBottomClose.setBackgroundColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
			llBottomClose.setGravity(Gravity.CENTER_VERTICAL);
			llBottomClose.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llBottomCloseParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llBottomClose.setLayoutParams(llBottomCloseParam);

			LinearLayout llBlank = new LinearLayout(this);
			llBlank.setBackgroundColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
			llBlank.setGravity(Gravity.CENTER|Gravity.CENTER_VERTICAL);
			llBlank.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llBlankParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			llBlank.setLayoutParams(llBlankParam);

			ImageView imgDivider = new ImageView(this);
            imgDivider.setImageDrawable(Utility.getDrawableImage("img_devider.png", this, Dim.getW(2), Dim.getW(55)));
			LinearLayout.LayoutParams imgDividerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imgDivider.setLayoutParams(imgDividerParams);

			final LinearLayout llClose = new LinearLayout(this);
			llClose.setBackgroundColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
			llClose.setPadding(0, Dim.getDp(16, this), 0, Dim.getDp(16, this));
			llClose.setGravity(Gravity.CENTER|Gravity.CENTER_VERTICAL);
			llClose.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams llCloseParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			llClose.setLayoutParams(llCloseParam);

			ImageView imgClose = new ImageView(this);
            imgClose.setImageDrawable(Utility.getDrawableImage("img_close.png", this, Dim.getW(42), Dim.getW(42)));
			LinearLayout.LayoutParams imgCloseParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			imgClose.setLayoutParams(imgCloseParams);

			TextView txtClose = new TextView(this);
			txtClose.setTextSize(TypedValue.COMPLEX_UNIT_PX,Dim.getSp(26, this));
			txtClose.setTypeface(null, Typeface.BOLD);
			txtClose.setTextColor(Color.parseColor(StringConstants.BOTTOM_VIEW_TEXT_COLOR));
			txtClose.setText(I18N.l("close_option"));
			LinearLayout.LayoutParams txtCloseParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			txtCloseParam.setMargins(Dim.getW(26), 0, 0, 0);
			txtClose.setLayoutParams(txtCloseParam);
			
			llClose.addView(imgClose);
			llClose.addView(txtClose);
			// Same highlight-on-DOWN pattern as Next; UP ends the activity.
			llClose.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						llClose.setBackgroundColor(Color.parseColor(StringConstants.COLOR_77C5DD));
						break;
					case MotionEvent.ACTION_UP:
						llClose.setBackgroundColor(Color.parseColor(StringConstants.BOTTOM_BACK_COLOR));
						finish();
						break;
					default:
						break;
					}

					return true;
				}
			});

			llBottomClose.addView(llBlank);
			llBottomClose.addView(imgDivider);
			llBottomClose.addView(llClose);

			// The order in which children are added sets their vertical order: header, content,
			// the reply and navigation stack, then the Close bar.
			llMain.addView(llHeader);
			llMain.addView(rlContentView);
			llMain.addView(llBottom);
			llMain.addView(llBottomClose);

			setContentView(llMain);
		}

    /**
     * Builds the overflow menu again on every tap. Reply and Share appear only when a message
     * exists. Reply also needs accept_response to equal "1", and it becomes ad feedback with
     * another icon when owner equals MessageBy.ADMIN. Delete needs currentIndex of at least 0,
     * while Settings, Privacy Policy and Close always appear. A missing owner or accept_response
     * is only printed, which leaves the default label or no Reply item.
     */
    private void displayPopWindow(View v) {
        LinearLayout mLinearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setLayoutParams(mParams);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(Dim.getW(600), LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(Dim.getW(600), 2);

        final JSONObject message = getMessageAtIndex(currentIndex);

        if (message != null) {
            String replyText = I18N.l("reply_option");
            String replyImage = "img_reply.png";

            try{
                if(message.getString("owner").equals(MessageBy.ADMIN)) {
                    replyText = I18N.l("ad_feedback");
                    replyImage = "img_ad_feedback.png";
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


            // The item handlers refer to popupWindow, which is assigned at the end of this method
            // before the menu appears, so it is set by the time any item is tapped.
            ActionBarTextView txtReply = new ActionBarTextView(this, replyText, replyImage) {

                @Override
                public void onTextViewClicked() {

                    edtReplyMessage.setText("");
                    llReplyParent.setVisibility(View.VISIBLE);
                    popupWindow.dismiss();
                }
            };
            try
            {
                if(message.getString("accept_response").equals("1")) {
                    mLinearLayout.addView(txtReply, textParams);
                }
            } catch(JSONException e1) {
                e1.printStackTrace();
            }

            TextView txtDivider = new TextView(this);
            txtDivider.setBackgroundColor(Color.parseColor(StringConstants.HORIZONTAL_DIVIDER_COLOR));

            mLinearLayout.addView(txtDivider, dividerParams);
            ActionBarTextView txtShare = new ActionBarTextView(this, I18N.l("share_option"), "img_share.png") {

                @Override
                public void onTextViewClicked() {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);


                    String shareMsg="";
                    try {
                        // Html.fromHtml drops the HTML markup so the shared text is plain; if body
                        // is missing, an empty string is shared.
                        shareMsg = message.getString("body");
                        shareMsg = Html.fromHtml(shareMsg).toString();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent,"Sharing Message..."));
                    popupWindow.dismiss();
                }
            };

            mLinearLayout.addView(txtShare, textParams);

            TextView txtDivider2 = new TextView(this);
            txtDivider2.setBackgroundColor(Color.parseColor(StringConstants.HORIZONTAL_DIVIDER_COLOR));

            mLinearLayout.addView(txtDivider2, dividerParams);
        }

        if (currentIndex >= 0) {
            ActionBarTextView txtDelete = new ActionBarTextView(this, I18N.l("delete_option"), "img_delete.png") {

                @Override
                public void onTextViewClicked() {
                    deleteMessageAtIndex(currentIndex);
                    Toast.makeText(InboxActivity.this, I18N.l("delete_toast"), 200).show();
                    popupWindow.dismiss();
                }
            };

            mLinearLayout.addView(txtDelete, textParams);

            TextView txtDivider2 = new TextView(this);
            txtDivider2.setBackgroundColor(Color.parseColor(StringConstants.HORIZONTAL_DIVIDER_COLOR));

            mLinearLayout.addView(txtDivider2, dividerParams);

            // Opening the menu on a real message also closes any open reply panel.
            llReplyParent.setVisibility(View.GONE);
        }

        ActionBarTextView txtSetting = new ActionBarTextView(this, I18N.l("settings_option"), "img_settings.png") {

            @Override
            public void onTextViewClicked() {
                popupWindow.dismiss();
                Intent setting = new Intent(InboxActivity.this, SettingActivity.class);
                startActivity(setting);
            }
        };
        mLinearLayout.addView(txtSetting, textParams);

        TextView txtDivider3 = new TextView(this);
        txtDivider3.setBackgroundColor(Color.parseColor(StringConstants.HORIZONTAL_DIVIDER_COLOR));

        mLinearLayout.addView(txtDivider3, dividerParams);

        ActionBarTextView txtPrivacyPolicy = new ActionBarTextView(this, I18N.l("privacypolicy_option"), "img_privacy.png") {

            @Override
            public void onTextViewClicked() {
                // The inbox is closed first, then the policy page opens in whatever app handles
                // ACTION_VIEW for the URI.
                popupWindow.dismiss();
                finish();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://console.inbox-sdk.example/android-privacy"));
                startActivity(browserIntent);
            }
        };
        mLinearLayout.addView(txtPrivacyPolicy, textParams);

        TextView txtDivider4 = new TextView(this);
        txtDivider4.setBackgroundColor(Color.parseColor(StringConstants.HORIZONTAL_DIVIDER_COLOR));

        mLinearLayout.addView(txtDivider4, dividerParams);

        ActionBarTextView txtClose = new ActionBarTextView(this, I18N.l("close_option"), "img_close_menu.png") {

            @Override
            public void onTextViewClicked() {
                popupWindow.dismiss();
                finish();
            }
        };
        mLinearLayout.addView(txtClose, textParams);

        // Focusable (last argument true) so the popup takes input. A background drawable is set,
        // even a transparent one, because PopupWindow needs one to close on an outside touch on
        // older platforms.
        popupWindow = new PopupWindow(mLinearLayout, Dim.getW(424), Dim.getW(700), true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.showAsDropDown(v, Dim.getW(327), Dim.getH(37));

    }
	
	/**
	 * Masks the size bits of screenLayout, so LARGE and XLARGE screens count as tablets. The
	 * result goes into the suggestions URL as 0 or 1.
	 */
	public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Bridge object registered as jsinterface in loadMessageAtIndex, which lets the page's script
	 * ask the activity to open links. mContext is stored, but openLink calls the outer activity's
	 * startActivity.
	 */
	class JSInterface {
		
	    Context mContext;

	    /** Instantiate the interface and set the context */
	    JSInterface(Context c) {
	        mContext = c;
	    }
	    
	    @JavascriptInterface
	    public void openLink(String link) {
	    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
	    	startActivity(browserIntent);
	    }
	    
	}
	}
