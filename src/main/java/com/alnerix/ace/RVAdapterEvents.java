/*
 * Binds Event objects to event rows in a RecyclerView and attaches a long-press handler to every
 * row. The constructor builds one EventOnLongClickListener from the RecyclerView and the list, and
 * that listener is shared by all rows. onBindViewHolder fills each row's clique name and topic,
 * and joins the remaining fields into one details line.
 */
package com.alnerix.ace;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class RVAdapterEvents extends RecyclerView.Adapter<RVAdapterEvents.MyEventsViewHolder> {

    List<Event> events;
    /**
     * A single instance built from the same RecyclerView and list, set on every row view created
     * by this adapter.
     */
    public final View.OnLongClickListener mEventOnLongClickListener;
    /**
     * Static, so its value is shared by every adapter of this class.
     */
    static boolean isExecutive = false;

    /**
     * The listener and the adapter receive the same list object.
     */
    RVAdapterEvents(RecyclerView recyclerView, List<Event> events){
        mEventOnLongClickListener = new EventOnLongClickListener(recyclerView, events);
        this.events = events;
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public MyEventsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.display_event_item, viewGroup, false);
        // Set at creation rather than binding, so recycled rows keep the listener without
        // reassigning it.
        v.setOnLongClickListener(mEventOnLongClickListener);
        return new MyEventsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyEventsViewHolder eventsViewHolder, int i) {
        eventsViewHolder.tvClique.setText(events.get(i).eventCliqueName);
        eventsViewHolder.tvTopic.setText(events.get(i).topic);
        // For example, person "A", date "D", time "T" and venue "V" give "By A on D at T in V".
        String details = "By " + events.get(i).person + " on " + events.get(i).date +
                " at " + events.get(i).time + " in " + events.get(i).venue;
        eventsViewHolder.tvDetails.setText(details);
    }

    public static class MyEventsViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView tvClique;
        TextView tvTopic;
        TextView tvDetails;

        MyEventsViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.event_card);
            tvClique = itemView.findViewById(R.id.event_clique_name);
            tvTopic = itemView.findViewById(R.id.event_topic);
            tvDetails = itemView.findViewById(R.id.event_details);
        }
    }
}
