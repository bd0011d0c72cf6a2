/*
 * Binds a list of Cliques to card views in a RecyclerView. getItemCount drives how many rows
 * exist, onCreateViewHolder inflates a card layout and caches its views in CliquesViewHolder, and
 * onBindViewHolder copies the name, head, description and photo of the item at each position into
 * those views.
 */
package com.alnerix.ace;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.CliquesViewHolder> {


    List<Cliques> cliques;

    /**
     * Rejects a null list at construction, so getItemCount and binding can call the list without
     * null checks.
     */
    RVAdapter(List<Cliques> cliques){
        if(cliques == null) {
            throw new IllegalArgumentException("Cliques cannot be null !");
        }
        this.cliques = cliques;
    }

    @Override
    public int getItemCount() {
        return cliques.size();
    }

    @Override
    public CliquesViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card, viewGroup, false);
        return new CliquesViewHolder(v);
    }

    /**
     * Indexes the list directly, so the list must not shrink without the adapter being told.
     */
    @Override
    public void onBindViewHolder(CliquesViewHolder cliquesViewHolder, int i) {
        cliquesViewHolder.tvCliqueName.setText(cliques.get(i).cliqueName);
        cliquesViewHolder.tvCliqueHead.setText(cliques.get(i).cliqueHead);
        cliquesViewHolder.tvCliqueDescription.setText(cliques.get(i).cliqueDescription);
        // photoId is used as a drawable resource id.
        cliquesViewHolder.ivCliqueHeadPhoto.setImageResource(cliques.get(i).photoId);
    }

    /**
     * Looks up the card's views once per inflated row, so binding only sets values.
     */
    public static class CliquesViewHolder extends RecyclerView.ViewHolder{
        CardView cardView;
        TextView tvCliqueName;
        TextView tvCliqueHead;
        TextView tvCliqueDescription;
        ImageView ivCliqueHeadPhoto;

        CliquesViewHolder(View itemView){
            super(itemView);
            cardView = itemView.findViewById(R.id.clique_card);
            tvCliqueName = itemView.findViewById(R.id.clique_name);
            tvCliqueHead = itemView.findViewById(R.id.clique_head);
            tvCliqueDescription = itemView.findViewById(R.id.clique_description);
            ivCliqueHeadPhoto = itemView.findViewById(R.id.img_clique_head);
        }
    }
}
