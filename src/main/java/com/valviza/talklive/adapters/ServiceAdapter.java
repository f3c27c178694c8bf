/*
 * Shows sub-service cards, each a label over a background image. Its setters are named
 * setItemClickListener and clearItems, unlike the other adapters. setItems keeps the caller's list
 * without notifying, and clearItems empties that same list and redraws. The listener reaches each
 * holder when the holder is bound.
 */
package com.valviza.talklive.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.R;
import com.valviza.talklive.model.CountedItem;
import com.valviza.talklive.viewholders.SubServiceViewHolder;

import java.util.ArrayList;

public class ServiceAdapter extends RecyclerView.Adapter<SubServiceViewHolder> {

    public interface ServiceClickListener {
        void onItemClick(View v, int pos);
    }

    private ArrayList<CountedItem> items = new ArrayList<>();
    private ServiceClickListener clickListener;

    public void setItems(ArrayList<CountedItem> items) {
        this.items = items;
    }

    public void setItemClickListener(ServiceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Mutates the list that was passed to setItems, so the caller's list ends up empty too.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SubServiceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subservice, parent, false);
        return new SubServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SubServiceViewHolder holder, int position) {
        // Every bind sets both the label and the image, so a recycled card never shows a previous
        // item's picture.
        CountedItem subService = items.get(position);
        holder.listener = clickListener;
        holder.subserviceName.setText(subService.getLabel());
        // The count holds the card's drawable id.
        holder.cardBackground.setImageResource(subService.getCount());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
