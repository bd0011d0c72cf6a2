/*
 * Runs MainActivity against the server from AppTestBase and checks the events cards, the progress
 * dialog, the no-events notice and the offline dialog. Results are polled with waitFor because the
 * events answer arrives asynchronously.
 */
package com.alnerix.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evvalio.appinbox.AppTestBase;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class EventsTest extends AppTestBase {

    @Test
    public void mainActivityListsTheBackendsEventsAsCards() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = activity.findViewById(R.id.recyc_view_events);
        // Three cards means the server's default events have all been bound.
        waitFor(() -> list.getChildCount() == 3);

        TextView details = list.getChildAt(1).findViewById(R.id.event_details);
        assertEquals("By Bob Ray on 15/12 at 18:30 in Auditorium", details.getText().toString());
        // The first get_events.php request must carry the device as manufacturer and model joined
        // by a space.
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, received("get_events.php", 1).get("device"));
        assertFalse(progress.isShowing());
    }

    @Test
    public void leavingBeforeTheAnswerArrivesIsNoCrash() throws Exception {
        ProgressDialog progress;
        // The answer therefore reaches a destroyed activity. The test passes if the progress
        // dialog still closes and nothing crashes.
        synchronized (server) { // the server answers only once the activity is gone
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            progress = (ProgressDialog) ShadowDialog.getLatestDialog();
            controller.pause().stop().destroy();
        }
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void noEventsShowsTheNotice() throws Exception {
        // The empty array replaces the server's events before the activity starts.
        server.events = new JSONArray();
        TextView notice = Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.tv_no_events_nonex);
        waitFor(() -> notice.getText().toString().equals("No upcoming events ! :("));
    }

    @Test
    public void offlineDialogsOkFinishesTheActivity() {
        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not connected to internet !", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the button click posted before isFinishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
