package com.evvalio.appinbox.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;

public class Utility {

	public static void showAlertDialog(Context context, String title, String message) {
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", null)
				.show();
	}

	/**
	 * Whether a message with that "id" is in the array.
	 */
	public static boolean hasMessage(JSONArray messages, String id) {
		// Each element must be a JSONObject. A non-object element, or a null id, throws
		// NullPointerException.
		for (int i = 0; i < messages.length(); i++) {
			if (id.equals(messages.optJSONObject(i).optString(WSConstant.WS_KEY_ID))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the unread count and broadcasts it to the app's AppInboxUpdateReceiver subclasses.
	 */
	public static void sendMessageUnreadBroadcast(String unreadCount, Context context) {
		// Stored before the broadcast, so a receiver that reads the preference sees the new count.
		AIBSharedPreference.getInstance(context).setStringValue(StringConstants.PREF_UNREAD_COUNT, unreadCount);
		Intent intent = new Intent(StringConstants.BC_EVENT_UPDATE_READ_COUNT);
		intent.putExtra(StringConstants.PUT_EX_UNREAD_COUNT, unreadCount);
		context.sendBroadcast(intent);
	}

	/**
	 * A copy of the array without the element at index.
	 */
	public static JSONArray removeFromJSONArray(int index, JSONArray array) {
		// An index outside 0..length-1 gives an unchanged copy, and the input array is never
		// modified.
		JSONArray result = new JSONArray();
		for (int i = 0; i < array.length(); i++) {
			if (i != index) {
				result.put(array.opt(i));
			}
		}
		return result;
	}

	/**
	 * The image fileName from the app's assets, scaled to width x height; null when it cannot be
	 * read.
	 */
	public static Drawable getDrawableImage(String fileName, Context context, int width, int height) {
		try {
			InputStream in = context.getAssets().open(fileName);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// Scaled to exactly width x height whatever the source's aspect ratio, with filtering
			// on.
			return new BitmapDrawable(context.getResources(),
					Bitmap.createScaledBitmap(bitmap, width, height, true));
		} catch (IOException e) {
			return null;
		}
	}
}
