package com.alnerix.ace;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * A tap on one of today's cards shows its clique name, person and time in a dialog.
 */
public class MyOnClickListener implements View.OnClickListener {

    private final RecyclerView recyclerView;
    private final List<EventsToday> eventsToday;

    public MyOnClickListener(RecyclerView recyclerView, List<EventsToday> eventsToday) {
        this.recyclerView = recyclerView;
        this.eventsToday = eventsToday;
    }

    @Override
    public void onClick(View v) {
        // As in EventOnClickListener, v must be a direct child of recyclerView, and its position
        // must index eventsToday.
        EventsToday event = eventsToday.get(recyclerView.getChildPosition(v));
        // Reuses the event dialog, with only the person and time in its body.
        EventOnClickListener.showDetails(v.getContext(), event.eventCliqueName,
                "By: " + event.person + "\nTime: " + event.time);
    }
}
