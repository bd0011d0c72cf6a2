/*
 * Checks that each card adapter binds its fields and wires its click or long-press dialog, using a
 * plain RecyclerView in a Robolectric activity. It also checks how CustomRequest encodes its body
 * and parses responses. Two shared lists supply the events; helpers read a text view inside a
 * laid-out child and the latest alert dialog's title and message.
 */
package com.alnerix.ace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final List<Event> events = Arrays.asList(
            new Event("Coding", "Java", "Ann", "12/03", "10:00", "1", "Hall A"),
            new Event("Music", "Jazz", "Bob", "13/03", "18:00", "2", "Room 5"));
    private final List<EventsToday> today = Arrays.asList(
            new EventsToday("Coding", "Ann", "10:00"), new EventsToday("Music", "Bob", "18:00"));
    private RecyclerView list;

    @Before
    public void setUp() {
        // A new list for each test keeps one test's adapter from carrying over into the next.
        list = new RecyclerView(Robolectric.setupActivity(Activity.class), null);
    }

    /**
     * item is the index of the child view in the RecyclerView and id is the view inside it.
     */
    private String text(int item, int id) {
        return ((TextView) list.getChildAt(item).findViewById(id)).getText().toString();
    }

    private void assertDialog(String title, String message) {
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(title, dialog.getTitle());
        assertEquals(message, dialog.getMessage());
    }

    @Test
    public void cliqueCardsShowNameHeadDescriptionAndPhoto() {
        list.setAdapter(new RVAdapter(Collections.singletonList(
                new Cliques("Coding", "Ann", "We write code", R.drawable.ic_launcher))));
        assertEquals("Coding", text(0, R.id.clique_name));
        assertEquals("Ann", text(0, R.id.clique_head));
        assertEquals("We write code", text(0, R.id.clique_description));
        ImageView photo = list.getChildAt(0).findViewById(R.id.img_clique_head);
        assertEquals(R.drawable.ic_launcher, shadowOf(photo.getDrawable()).getCreatedFromResId());
        // A null list is rejected when the adapter is built, not later when cards are bound.
        assertThrows(IllegalArgumentException.class, () -> new RVAdapter(null));
    }

    @Test
    public void eventCardsShowDetailsAndLongPressShowsThatEvent() {
        list.setAdapter(new RVAdapterEvents(list, events));
        assertEquals("Music", text(1, R.id.event_clique_name));
        // The details line joins the second event's person, date, time and venue into one
        // sentence.
        assertEquals("By Bob on 13/03 at 18:00 in Room 5", text(1, R.id.event_details));
        // The long-press listener consumes the press, so performLongClick reports true.
        assertTrue(list.getChildAt(1).performLongClick());
        assertDialog("Music", "Topic: Jazz\nBy: Bob\nDate: 13/03\nTime: 18:00\nVenue: Room 5");
    }

    @Test
    public void nonExecutiveEventCardsShowDetailsAndTapShowsThatEvent() {
        list.setAdapter(new RVAdapterEventsNonEx(list, events));
        assertEquals("Java", text(0, R.id.event_topic));
        assertEquals("By Ann on 12/03 at 10:00 in Hall A", text(0, R.id.event_details));
        list.getChildAt(0).performClick();
        assertDialog("Coding", "Topic: Java\nBy: Ann\nDate: 12/03\nTime: 10:00\nVenue: Hall A");
    }

    @Test
    public void todayCardsShowCliquePersonTimeAndTapShowsThatItem() {
        list.setAdapter(new RVAdapterEventsToday(list, today));
        assertEquals("Bob", text(1, R.id.event_today_handled_by));
        assertEquals("18:00", text(1, R.id.event_today_time));
        list.getChildAt(1).performClick();
        assertDialog("Music", "By: Bob\nTime: 18:00");
    }

    @Test
    public void nonExecutiveTodayCardsShowTheSameWithoutListener() {
        list.setAdapter(new RVAdapterEventsTodayNonEx(today));
        assertEquals("Coding", text(0, R.id.event_today_name));
        assertEquals("10:00", text(0, R.id.event_today_time));
        // Unlike RVAdapterEventsToday, this adapter attaches no click listener to its cards.
        assertFalse(list.getChildAt(0).hasOnClickListeners());
    }

    @Test
    public void customRequestPostsItsParamsAndParsesOnlyJson() throws Exception {
        List<Object> delivered = new ArrayList<>();
        // delivered gathers successes and errors in the order they arrive, so index 0 holds the
        // JSON and index 1 the ParseError.
        CustomRequest request = new CustomRequest(Request.Method.POST, "http://127.0.0.1/",
                Collections.singletonMap("device", "Acme X1"), delivered::add, delivered::add);
        // Volley form-encodes the params map, turning the space into + and ending each pair with
        // &.
        assertEquals("device=Acme+X1&", new String(request.getBody(), "UTF-8"));

        // A NetworkResponse built from bytes alone has no content-type header, so parseCharset
        // falls back to Volley's default charset.
        Response<JSONObject> json = request.parseNetworkResponse(new NetworkResponse("{\"success\":1}".getBytes()));
        request.deliverResponse(json.result);
        // "<html>" is not JSON, so parseNetworkResponse returns an error response rather than
        // throwing.
        Response<JSONObject> html = request.parseNetworkResponse(new NetworkResponse("<html>".getBytes()));
        request.deliverError(html.error);
        assertEquals(1, ((JSONObject) delivered.get(0)).getInt("success"));
        assertTrue(delivered.get(1) instanceof ParseError);
    }
}
