/*
 * Binds EventsToday items to the same compact cards, but attaches no click handling. The adapter
 * only holds the list, sizes the RecyclerView by it, inflates a card per row and, on binding,
 * copies the clique name, person and time of the item at that position into the card.
 */
package com.alnerix.ace;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class RVAdapterEventsTodayNonEx extends RecyclerView.Adapter<RVAdapterEventsTodayNonEx.MyEventsTodayViewHolder> {

    List<EventsToday> eventsToday;
    /**
     * The list is stored without a null check, so a null list fails later, on the first
     * getItemCount call.
     */
    RVAdapterEventsTodayNonEx(List<EventsToday> eventsToday){
        this.eventsToday = eventsToday;
    }

    @Override
    public int getItemCount() {
        return eventsToday.size();
    }

    @Override
    public MyEventsTodayViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // No listener is set here, so taps on these cards do nothing in this adapter.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_events_today, viewGroup, false);
        return new MyEventsTodayViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyEventsTodayViewHolder eventsViewHolder, int i) {
        // Reads the item at the bound position directly from the stored list.
        eventsViewHolder.tvClique.setText(eventsToday.get(i).eventCliqueName);
        eventsViewHolder.tvPerson.setText(eventsToday.get(i).person);
        eventsViewHolder.tvTime.setText(eventsToday.get(i).time);
    }

    /**
     * Finds the card's three text views once per inflated card.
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
