/*
 * Shows agents in a RecyclerView, one row each, with a name, a photo loaded by Picasso and a
 * status overlay. setItems keeps the caller's list itself and does not notify. Edits to that list,
 * including clear(), therefore reach the caller and the adapter alike. The click listener is
 * copied into each holder when the holder is bound, so a listener set later reaches a row only
 * after it rebinds.
 */
package com.valviza.talklive.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valviza.talklive.R;
import com.valviza.talklive.model.AgentItem;
import com.valviza.talklive.viewholders.AgentViewHolder;

import java.util.ArrayList;

public class AgentAdapter extends RecyclerView.Adapter<AgentViewHolder> {

    public interface AgentClickListener {
        void onItemClick(View view, int pos);
    }

    private ArrayList<AgentItem> items = new ArrayList<>();
    private AgentClickListener clickListener;

    public void setItems(ArrayList<AgentItem> items) {
        this.items = items;
    }

    public void setClickListener(AgentClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AgentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_agent, parent, false);
        return new AgentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AgentViewHolder holder, int position) {
        AgentItem agent = items.get(position);
        holder.listener = clickListener;
        holder.agentName.setText(agent.getName());
        Picasso.with(holder.itemView.getContext()).load(agent.getPhoto())
                .placeholder(R.drawable.ic_dp_placeholder).into(holder.displayPic);
        // BUSY and OFFLINE rows refuse calls, so they are covered.
        boolean away = agent.getStatus().equals("BUSY") || agent.getStatus().equals("OFFLINE");
        // INVISIBLE rather than GONE keeps the overlay's space, so every row keeps one layout. The
        // status must not be null, since equals is called on it.
        holder.statusOverlay.setVisibility(away ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
