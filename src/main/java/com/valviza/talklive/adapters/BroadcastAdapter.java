/*
 * Lists broadcasts with their name, raw status text and a live indicator. setItems only stores the
 * caller's list, so after calling it, or after editing that list, a caller calls refresh() to
 * redraw. clear() empties the shared list and redraws at once. The click listener is handed to
 * each holder at bind time.
 */
package com.valviza.talklive.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.R;
import com.valviza.talklive.model.Broadcast;
import com.valviza.talklive.viewholders.BroadcastViewHolder;

import java.util.ArrayList;

public class BroadcastAdapter extends RecyclerView.Adapter<BroadcastViewHolder> {

    public interface BroadcastClickListener {
        void onItemClick(View view, int position);
    }

    private ArrayList<Broadcast> items = new ArrayList<>();
    private BroadcastClickListener clickListener;

    public void setItems(ArrayList<Broadcast> items) {
        this.items = items;
    }

    public void setClickListener(BroadcastClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Redraws every row; this is needed after setItems, which does not notify the RecyclerView.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BroadcastViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_broadcast, parent, false);
        return new BroadcastViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BroadcastViewHolder holder, int position) {
        Broadcast broadcast = items.get(position);
        holder.listener = clickListener;
        holder.broadcastText.setText(broadcast.getName());
        // The status is shown as given and then compared with ACTIVE, so it must not be null. GONE
        // lets the indicator collapse when the broadcast is not live.
        holder.statusText.setText(broadcast.getStatus());
        // Only an ACTIVE broadcast opens, so only it shows as live.
        holder.liveIndicator.setVisibility(broadcast.getStatus().equals("ACTIVE") ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
