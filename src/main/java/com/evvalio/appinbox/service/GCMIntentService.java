/*
 * Handles Google Cloud Messaging callbacks that GCMBaseIntentService dispatches. getSenderIds
 * reads the sender id from shared preferences. onRegistered forwards the new registration id to
 * WSUtils, but only when a user id has been saved. onMessage first broadcasts the unread badge
 * count. It then reads the notification text, title and message id from the JSON "data" extra and
 * posts a system notification that opens NotificationActivity. onError only logs, and
 * onUnregistered does nothing.
 */
package com.evvalio.appinbox.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.evvalio.appinbox.NotificationActivity;
import com.evvalio.appinbox.model.MessageBy;
import com.evvalio.appinbox.utils.AIBSharedPreference;
import com.evvalio.appinbox.utils.I18N;
import com.evvalio.appinbox.utils.StringConstants;
import com.evvalio.appinbox.utils.Utility;
import com.evvalio.appinbox.utils.WSUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    @Override
    protected String[] getSenderIds(Context context) {
        // Returns a one-element array; if the preference was never saved, that element is null.
        String gcmKey = AIBSharedPreference.getInstance(context).getStringValue(
                StringConstants.PREF_GCM_KEY, null);
        return new String[] {
            gcmKey
        };
    }

    public GCMIntentService() {
        super("");
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.i("GCMBaseIntentService", "Error in registering for GCM");
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onMessage(Context context, Intent intent) {
        // The badge value is broadcast before the payload is parsed, so it goes out even when the
        // "data" extra is missing or malformed.
        String unread = (String)intent.getExtras().get("badge");
        Utility.sendMessageUnreadBroadcast(unread, context);
        // These defaults are used for any key the payload lacks. A payload with no keys posts a
        // notification with empty text, the title "App Inbox" and a null message id.
        String msg = "";
        String title = "App Inbox";
        String msgId = null;
        boolean isAdmin = false;
        try {
            JSONObject messageDataJSONObject = new JSONObject(
                    intent.getExtras().getString("data", "{}"));
            if (messageDataJSONObject.has("msg")) {
                msg = messageDataJSONObject.getString("msg");
            }

            if (messageDataJSONObject.has("app_name")) {
                title = messageDataJSONObject.getString("app_name");
            }

            if (messageDataJSONObject.has("affiliate_msg_id")) {
                msgId = messageDataJSONObject.getString("affiliate_msg_id");
            }
            // admin messages replace the text with a generic "new message" notice
            if (messageDataJSONObject.has("owner")) {
                // An owner of MessageBy.ADMIN also sets PREF_NOTIFICATION_SET to true and marks
                // the notification as an admin message. The new text is the localized
                // "default_new_message" string plus the app's label.
                if (messageDataJSONObject.getString("owner").equals(MessageBy.ADMIN)) {
                    AIBSharedPreference.getInstance(context).setBooleanValue(
                            StringConstants.PREF_NOTIFICATION_SET, true);
                    msg = I18N.l("default_new_message") + " "
                            + context.getString(context.getApplicationInfo().labelRes);
                    isAdmin = true;
                }
            }

        } catch (JSONException e) {

        }

        generateNotification(context, msg, title, msgId, isAdmin);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        String userId = AIBSharedPreference.getInstance(context).getStringValue(
                StringConstants.PREF_USER_ID, null);
        // Without a saved user id, the registration id is not sent anywhere.
        if (userId != null) {
            WSUtils.registerGCMID(registrationId, userId, context);
        }
    }

    @Override
    protected void onUnregistered(Context context, String gcmKey) {
    }

    /**
     * Builds a one-shot PendingIntent that opens NotificationActivity with the message id and
     * admin flag as extras, then posts the notification.
     */
    @SuppressWarnings("deprecation")
    private static void generateNotification(Context context, String message, String title,
            String msgId, boolean isAdmin) {
        int icon = context.getApplicationInfo().icon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, NotificationActivity.class);
        notificationIntent.putExtra("put_ex_message_id", msgId);
        notificationIntent.putExtra("is_admin", isAdmin);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing NotificationActivity forward instead of
        // stacking a new copy above it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The request code and the notification id are both the current time in whole seconds. For
        // example, when = 5,000,999 ms gives 5,000. Two messages in the same second therefore
        // share an id, and the later notification replaces the earlier one.
        PendingIntent intent = PendingIntent.getActivity(context, (int)(when / 1000),
                notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        Notification notification;
        // Before Honeycomb the legacy constructor and setLatestEventInfo are used; later versions
        // use NotificationCompat.Builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            notification = new Notification(icon, message, when);
            notification.setLatestEventInfo(context, title, message, intent);
        } else {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setContentIntent(intent).setWhen(when).setContentTitle(title)
                    .setContentText(message).setSmallIcon(icon).setAutoCancel(true);
            notification = builder.build();
        }

        // These flags are added after either branch, so auto-cancel, the default sound and
        // vibration apply on every API level.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notificationManager.notify((int)(when / 1000), notification);
    }

}
