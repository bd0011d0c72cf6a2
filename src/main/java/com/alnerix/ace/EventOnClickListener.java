/*
 * Maps a tapped card back to its Event by the card's position in the RecyclerView and shows the
 * event's topic, person, date, time and venue in a dialog titled with its clique name. The static
 * showDetails builds that dialog and is also called by MyOnClickListener.
 */
package com.alnerix.ace;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * A tap on an event's card shows that event in a dialog titled with its clique name.
 */
public class EventOnClickListener implements View.OnClickListener {

    private final RecyclerView recyclerView;
    private final List<Event> events;

    public EventOnClickListener(RecyclerView recyclerView, List<Event> events) {
        this.recyclerView = recyclerView;
        this.events = events;
    }

    @Override
    public void onClick(View v) {
        // The card's position indexes events directly, so this list must hold the events in the
        // same order as the adapter that drew the cards.
        Event event = events.get(recyclerView.getChildPosition(v));
        showDetails(v.getContext(), event.eventCliqueName, "Topic: " + event.topic
                + "\nBy: " + event.person + "\nDate: " + event.date + "\nTime: " + event.time
                + "\nVenue: " + event.venue);
    }

    /**
     * The Ok button has a null listener, so pressing it only closes the dialog.
     */
    static void showDetails(Context context, String title, String details) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(details)
                .setPositiveButton("Ok", null)
                .show();
    }
}
