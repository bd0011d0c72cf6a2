/*
 * Binds Event objects to event rows in a RecyclerView, with a tap handler on every row instead of
 * a long-press one. The constructor builds one EventOnClickListener from the RecyclerView and the
 * list it displays, and every inflated row shares it. onBindViewHolder sets the clique name and
 * topic, and joins the other fields into one details line.
 */
package com.alnerix.ace;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class RVAdapterEventsNonEx extends RecyclerView.Adapter<RVAdapterEventsNonEx.MyEventsViewHolder> {

    List<Event> events;
    public final View.OnClickListener mEventOnClickListener;

    public RVAdapterEventsNonEx(RecyclerView recyclerView, List<Event> events){
        this.events = events;
        // The listener is given the same list object the adapter displays.
        mEventOnClickListener = new EventOnClickListener(recyclerView, events);
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public MyEventsViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.display_event_item, viewGroup, false);
        // Attached when the row is created, so a recycled row keeps the same shared listener
        // across rebinds.
        v.setOnClickListener(mEventOnClickListener);
        return new MyEventsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyEventsViewHolder eventsViewHolder, int i) {
        eventsViewHolder.tvClique.setText(events.get(i).eventCliqueName);
        eventsViewHolder.tvTopic.setText(events.get(i).topic);
        // For example, person "A", date "D", time "T" and venue "V" produce "By A on D at T in V".
        String details = "By " + events.get(i).person + " on " + events.get(i).date +
                " at " + events.get(i).time + " in " + events.get(i).venue;
        eventsViewHolder.tvDetails.setText(details);
    }

    /**
     * Caches the four views of one row so binding does no lookups.
     */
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
