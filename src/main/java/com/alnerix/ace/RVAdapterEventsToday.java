/*
 * Binds EventsToday items to compact cards in a RecyclerView, with a shared tap handler. The
 * constructor creates one MyOnClickListener from the RecyclerView and the list, and each card view
 * created in onCreateViewHolder gets that listener. onBindViewHolder copies the clique name,
 * person and time of the item at each position into the card.
 */
package com.alnerix.ace;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class RVAdapterEventsToday extends RecyclerView.Adapter<RVAdapterEventsToday.MyEventsTodayViewHolder> {

    List<EventsToday> eventsToday;
    public final View.OnClickListener mOnClickListener;

    RVAdapterEventsToday(RecyclerView recyclerView, List<EventsToday> eventsToday){
        this.eventsToday = eventsToday;
        // One listener serves all cards and is given the same list the adapter displays.
        mOnClickListener = new MyOnClickListener(recyclerView, eventsToday);
    }

    @Override
    public int getItemCount() {
        return eventsToday.size();
    }

    @Override
    public MyEventsTodayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_events_today, viewGroup, false);
        // Set once per inflated card; rebinding a recycled card does not change its listener.
        v.setOnClickListener(mOnClickListener);
        return new MyEventsTodayViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyEventsTodayViewHolder eventsViewHolder, int i) {
        // Each field is set as plain text, with no formatting applied to the time.
        eventsViewHolder.tvClique.setText(eventsToday.get(i).eventCliqueName);
        eventsViewHolder.tvPerson.setText(eventsToday.get(i).person);
        eventsViewHolder.tvTime.setText(eventsToday.get(i).time);
    }

    /**
     * Holds the card's views, found once when the card is inflated.
     */
    public static class MyEventsTodayViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView tvClique;
        TextView tvPerson;
        TextView tvTime;

        MyEventsTodayViewHolder(View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.event_card_today);
            tvClique = itemView.findViewById(R.id.event_today_name);
            tvPerson = itemView.findViewById(R.id.event_today_handled_by);
            tvTime = itemView.findViewById(R.id.event_today_time);
        }
    }
}
