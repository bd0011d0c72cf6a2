package com.evvalio.appinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;

import com.alnerix.ace.MainActivity;
import com.evvalio.appinbox.utils.StringConstants;
import com.google.android.gcm.GCMRegistrar;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class RegistrationTest extends AppTestBase {

    @Test
    public void startRegistersTheDeviceOnceAsNewInstallAndAFailureForgetsTheUser() throws Exception {
        startApp();
        // The first registeruser request carries the app id, the device's Build fields and
        // new_install "1". Afterwards the server knows exactly one user, the one whose id the app
        // stored.
        Map<String, String> first = received("registeruser", 1);
        assertEquals("ace-events", first.get("appid"));
        assertEquals(Build.MODEL, first.get("device_model"));
        assertEquals(Build.MANUFACTURER, first.get("device_manufacturer"));
        assertEquals(Build.VERSION.RELEASE, first.get("device_os_version"));
        assertEquals("1", first.get("device_os_id"));
        assertEquals("2", first.get("gender"));
        assertEquals("1", first.get("new_install"));
        assertEquals(Collections.singleton(userId()), server.users.keySet());
        // The start also posts one data point, with dp_id "-1".
        assertEquals("-1", received("data_point_call", 1).get("dp_id"));

        // A second start registers again as an existing install with the stored user id, but it
        // sends no second data point.
        Robolectric.buildActivity(MainActivity.class).setup();
        Map<String, String> later = received("registeruser", 2);
        assertEquals("0", later.get("new_install"));
        assertEquals(userId(), later.get("user_id"));
        received("update_device_id", 2);
        assertEquals(1, server.received("data_point_call").size());

        // With the app gone from the server, registration fails and the stored user id is cleared;
        // the wait ends once it is null.
        server.apps.remove("ace-events");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> userId() == null);
    }

    @Test
    public void gcmRegistrationIdReachesTheWebService() throws Exception {
        startApp();
        Map<String, String> device = received("update_device_id", 1);
        assertEquals(userId(), device.get("user_id"));
        // The posted device_id is the registration id GCMRegistrar holds for the app, and it is
        // not empty.
        assertEquals(GCMRegistrar.getRegistrationId(app), device.get("device_id"));
        assertFalse(device.get("device_id").isEmpty());
    }

    @Test
    public void advertisingIdIsStoredAndPosted() throws Exception {
        // The static flag is set before the start so that the start saves and posts the
        // advertising id.
        StringConstants.HAS_ANDROID_AD_ID = true;
        startApp();
        Map<String, String> posted = received("save_android_ad_id", 1);
        assertNotNull(posted.get("android_ad_id"));
        assertEquals(prefs().getStringValue(StringConstants.PREF_ANDROID_AD_ID), posted.get("android_ad_id"));
        assertEquals(userId(), posted.get("user_id"));
    }

    @Test
    public void dataPointsPostTheirDetailsOnlyWithAUserAndShowTheServersError() throws Exception {
        MainActivity activity = startApp();
        String userId = userId();
        // With no stored user id, data point "5" is never posted, not even after the id is put
        // back.
        prefs().setStringValue(StringConstants.PREF_USER_ID, null);
        AppInbox.setDatapoint(activity, "5", "lost", null, null, null, null);
        prefs().setStringValue(StringConstants.PREF_USER_ID, userId);
        AppInbox.setDatapoint(activity, "7", "a", null, "c", null, null);

        // The second data_point_call is "7", because the first is the "-1" sent at start. Null
        // details are left out of the request, so detail2 has no key.
        Map<String, String> point = received("data_point_call", 2);
        assertEquals("7", point.get("dp_id"));
        assertEquals(userId, point.get("user_id"));
        assertEquals("a", point.get("detail1"));
        assertEquals("c", point.get("detail3"));
        assertFalse(point.containsKey("detail2"));
        assertTrue(server.received("data_point_call").stream().noneMatch(p -> "5".equals(p.get("dp_id"))));

        // The server answers an id it does not know with an error, and the app shows that message
        // in an alert titled "Error".
        prefs().setStringValue(StringConstants.PREF_USER_ID, "999");
        AppInbox.setDatapoint(activity, "8", null, null, null, null, null);
        waitFor(() -> "Unknown user: 999".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals("Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
