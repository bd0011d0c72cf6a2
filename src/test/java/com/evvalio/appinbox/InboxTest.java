/*
 * Drives InboxActivity and SettingActivity against the server from AppTestBase, finding views by
 * their position in the layout or by their text. RecordingWebView keeps every loadUrl, so tests
 * can read the JavaScript calls made once the page finishes loading. Most tests first start the
 * app so that registration stores a user id, then open the inbox and wait for its first
 * mark-as-read request. They then check headers, bar visibility, stored messages, sent requests,
 * toasts, broadcasts and started intents.
 */
package com.evvalio.appinbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.evvalio.appinbox.utils.StringConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@Config(shadows = InboxTest.RecordingWebView.class)
public class InboxTest extends AppTestBase {

    /** Keeps every URL that a WebView is given, scripts included. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static, so every WebView's shadow shares the list and it persists across tests;
         * pageLoaded clears it before reading.
         */
        static final List<String> URLS = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            URLS.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * The asset page URL handed to onPageFinished to act as the page load completing.
     */
    private static final String PAGE = "file:///android_asset/a_mobile_responsive_evvalio.html";
    private InboxActivity inbox;

    /** Starts the app, then the inbox, and waits until the newest message is marked read. */
    private void openInbox() throws Exception {
        startApp();
        // Waiting for the first markasread request means the inbox has fetched its messages and
        // marked one read before the test goes on.
        inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        received("markasread", 1);
    }

    private ViewGroup main() {
        // Within this layout, child 0 is the header row, child 1 holds the WebView and child 2 the
        // reply area, as the helpers below index them.
        return (ViewGroup) ((ViewGroup) inbox.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String header() {
        return ((TextView) ((ViewGroup) main().getChildAt(0)).getChildAt(0)).getText().toString();
    }

    private WebView web() {
        return (WebView) ((ViewGroup) main().getChildAt(1)).getChildAt(0);
    }

    /**
     * Clears the recorded URLs, then calls the client's onPageFinished directly, so the list holds
     * only the scripts the inbox runs after the page loads.
     */
    private List<String> pageLoaded() {
        WebView web = web();
        RecordingWebView.URLS.clear();
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        return RecordingWebView.URLS;
    }

    private View bar(String label) {
        return (View) withText(main(), label).getParent();
    }

    private void touch(String label) {
        // A down event and then an up event on the bar act as a tap through its touch handling.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            bar(label).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
        }
    }

    /**
     * The header row's second child opens a popup, and the entry is found by its text in the
     * latest popup window.
     */
    private void menu(String entry) {
        ((ViewGroup) main().getChildAt(0)).getChildAt(1).performClick();
        withText(shadowOf(app).getLatestPopupWindow().getContentView(), entry).performClick();
    }

    private JSONArray storedMessages() throws Exception {
        // The inbox keeps the fetched messages as a JSON array string under PREF_MESSAGES.
        return new JSONArray(prefs().getStringValue(StringConstants.PREF_MESSAGES));
    }

    @Test
    public void inboxShowsTheNewestMessageMarksItReadAndFillsThePage() throws Exception {
        openInbox();
        // The server's app has three messages, and the one shown first is id 103.
        assertEquals(3, storedMessages().length());
        assertEquals("Tell us what you think", header());
        Map<String, String> read = received("markasread", 1);
        assertEquals("103", read.get("message_id"));
        assertEquals(userId(), read.get("user_id"));
        waitFor(() -> {
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // With 103 marked read, two of the three stay unread, and that count arrives as the
            // latest broadcast's extra.
            return "2".equals(sent.get(sent.size() - 1).getStringExtra(StringConstants.PUT_EX_UNREAD_COUNT));
        });
        assertEquals(View.VISIBLE, bar("Previous").getVisibility());
        // At the last message there is nothing further, so Next is hidden while Previous stays
        // visible.
        assertEquals(View.INVISIBLE, bar("Next").getVisibility());

        List<String> scripts = pageLoaded();
        // loadMsg receives the sender name and the body HTML, each quoted as a JSON string so
        // quotes and tags reach the script intact.
        assertEquals("javascript:loadMsg(" + JSONObject.quote("Ace") + ", "
                + JSONObject.quote("<p>How do you like the inbox? Your feedback helps us.</p>") + ")", scripts.get(0));
        assertTrue(scripts.get(1).startsWith("javascript:loadAds("));
        // The second script loads suggestions using the stored api key and category in its query.
        assertTrue(scripts.get(1).contains("api_key=ace-suggestions-key&category=12"));
        assertEquals("javascript:$('#message_box_header').show();", scripts.get(2));
        assertFalse(web().getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void previousAndNextMoveBetweenMessagesAndTheBarsFollow() throws Exception {
        openInbox();
        touch("Previous");
        // Previous steps back to 102 and marks it read, which is the second markasread request.
        assertEquals("Two new cliques", header());
        assertEquals("102", received("markasread", 2).get("message_id"));
        assertEquals(View.VISIBLE, bar("Previous").getVisibility());
        assertEquals(View.VISIBLE, bar("Next").getVisibility());
        touch("Next");
        assertEquals("Tell us what you think", header());
        assertEquals(View.INVISIBLE, bar("Next").getVisibility());
    }

    @Test
    public void withoutAUserOnlyAToastShowsAndWithoutMessagesTheNotice() throws Exception {
        inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        // Without a stored user id the inbox only shows a toast and never asks for messages.
        assertEquals("The inbox is not available yet. Please try again later.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("get_messages").isEmpty());

        // Emptying the app's messages makes the next inbox load show the no-messages body with an
        // empty sender.
        server.apps.getJSONObject("ace-events").put("messages", new JSONArray());
        startApp();
        inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        // Waiting until the api key is stored lets the fetch finish before pageLoaded is called.
        waitFor(() -> prefs().getStringValue(StringConstants.PREF_EB_API_KEY) != null);
        List<String> scripts = pageLoaded();
        assertEquals("javascript:loadMsg(\"\", " + JSONObject.quote("<p>You have no messages.</p>") + ")", scripts.get(0));
        assertEquals("javascript:$('#message_box_header').hide();", scripts.get(scripts.size() - 1));
    }

    @Test
    public void replyPostsToTheMessagesOwnerAndShowsTheAnswer() throws Exception {
        openInbox();
        menu("Feedback");
        // In the reply area, index 1 is the reply bar: an EditText followed by a send button.
        ViewGroup replyBar = (ViewGroup) ((ViewGroup) ((ViewGroup) main().getChildAt(2)).getChildAt(0)).getChildAt(1);
        ((EditText) replyBar.getChildAt(0)).setText("Great app");
        replyBar.getChildAt(1).performClick();

        Map<String, String> reply = received("reply_message", 1);
        assertEquals(userId(), reply.get("user_id"));
        // owner is the sender id of the shown message, 2 for message 103 in the server's data.
        assertEquals("2", reply.get("owner"));
        assertEquals("103", reply.get("message_id"));
        assertEquals("Great app", reply.get("body"));
        waitFor(() -> "Your reply was sent to Ace".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shareOffersTheBodyAsPlainText() throws Exception {
        openInbox();
        menu("Share");
        Intent chooser = shadowOf(inbox).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The body is shared as plain text without its HTML tags; trim ignores the whitespace
        // around it.
        assertEquals("How do you like the inbox? Your feedback helps us.", send.getStringExtra(Intent.EXTRA_TEXT).trim());
    }

    @Test
    public void deleteShowsTheNextMessageOrAtTheEndThePreviousOne() throws Exception {
        openInbox();
        touch("Previous");
        // 102 is removed and the next message, 103, is shown. Deleting 103, the last, falls back
        // to the previous one, 101.
        menu("Delete");
        assertEquals("Message deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"101\",\"103\"]", ids(storedMessages()));
        assertEquals("Tell us what you think", header());
        menu("Delete");
        assertEquals("[\"101\"]", ids(storedMessages()));
        assertEquals("Welcome to Ace", header());
    }

    private static String ids(JSONArray messages) throws Exception {
        JSONArray ids = new JSONArray();
        for (int i = 0; i < messages.length(); i++) {
            ids.put(messages.getJSONObject(i).getString("id"));
        }
        return ids.toString();
    }

    @Test
    public void menuPrivacyPolicyAndCloseFinishAndPageLinksOpen() throws Exception {
        openInbox();
        ((InboxActivity.JSInterface) shadowOf(web()).getJavascriptInterface("jsinterface"))
                .openLink("https://events.example/cliques");
        // The page's links reach the app through the JavaScript interface named jsinterface and
        // open as ACTION_VIEW intents.
        Intent link = shadowOf(inbox).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://events.example/cliques", link.getDataString());

        menu("Privacy policy");
        assertEquals("https://console.inbox-sdk.example/android-privacy",
                shadowOf(inbox).getNextStartedActivity().getDataString());
        // Opening the privacy policy also finishes the inbox, so a new one is built to check
        // Close.
        assertTrue(inbox.isFinishing());

        inbox = Robolectric.buildActivity(InboxActivity.class).setup().get();
        menu("Close");
        assertTrue(inbox.isFinishing());
    }

    @Test
    public void settingsOptOutStopsAllRequestsAndNotificationsAreSaved() throws Exception {
        startApp();
        View settings = Robolectric.buildActivity(SettingActivity.class).setup().get().getWindow().getDecorView();
        Switch optOut = withText(settings, "Opt out of the inbox");
        Switch notifications = withText(settings, "Notifications");
        assertFalse(optOut.isChecked());
        assertTrue(notifications.isChecked());

        // Turning opt-out on posts set_opt_out before storing the flag, so that request still goes
        // out.
        optOut.performClick();
        assertEquals(userId(), received("set_opt_out", 1).get("user_id"));
        assertTrue(prefs().getBooleanValue(StringConstants.PREF_OPT_OUT, false));
        // This data point, id 9, is sent while opted out, and the last assertion requires that it
        // never reach the server.
        AppInbox.setDatapoint(app, "9", null, null, null, null, null);
        optOut.performClick();
        received("reset_opt_out", 1);
        notifications.performClick();
        // Turning notifications off stores false and sends notification_preference as "0".
        assertEquals("0", received("save_notification_preference", 1).get("notification_preference"));
        assertFalse(prefs().getBooleanValue(StringConstants.PREF_NOTIFICATION, true));
        assertTrue(server.received("data_point_call").stream().noneMatch(p -> "9".equals(p.get("dp_id"))));
    }
}
