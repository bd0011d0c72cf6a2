package com.alnerix.ace;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * A long press on an event's card shows that event, as a tap does for EventOnClickListener.
 */
public class EventOnLongClickListener extends EventOnClickListener implements View.OnLongClickListener {

    public EventOnLongClickListener(RecyclerView recyclerView, List<Event> events) {
        super(recyclerView, events);
    }

    @Override
    public boolean onLongClick(View v) {
        onClick(v);
        // True consumes the long press, so no tap follows it after the dialog opens.
        return true;
    }
}
