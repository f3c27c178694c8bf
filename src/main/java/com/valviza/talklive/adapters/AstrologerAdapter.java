/*
 * Lists astrologers with a name, temple name, Picasso-loaded photo and status overlay. Two
 * listeners are kept: the click listener becomes each holder's callListener and the detail
 * listener becomes its itemListener. Both are copied in at bind time, so a listener set later
 * takes effect only on rows that rebind. setItems stores the caller's list itself without
 * notifying, and clear() empties that same list before notifying.
 */
package com.valviza.talklive.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.valviza.talklive.R;
import com.valviza.talklive.model.AstrologerItem;
import com.valviza.talklive.viewholders.BuddyViewHolder;

import java.util.ArrayList;

public class AstrologerAdapter extends RecyclerView.Adapter<BuddyViewHolder> {

    public interface AstrologerClickListener {
        void onItemClick(View view, int pos);
    }

    /**
     * Has the same signature as AstrologerClickListener, but as a separate type the compiler keeps
     * the call action and the detail action from being swapped.
     */
    public interface AstrologerDetailListener {
        void onItemClick(View view, int pos);
    }

    private ArrayList<AstrologerItem> items = new ArrayList<>();
    private AstrologerClickListener clickListener;
    private AstrologerDetailListener detailListener;

    public void setItems(ArrayList<AstrologerItem> items) {
        this.items = items;
    }

    public void setClickListener(AstrologerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setDetailListener(AstrologerDetailListener detailListener) {
        this.detailListener = detailListener;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public BuddyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_astrologer, parent, false);
        return new BuddyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BuddyViewHolder holder, int position) {
        AstrologerItem astrologer = items.get(position);
        holder.callListener = clickListener;
        holder.itemListener = detailListener;
        holder.buddyName.setText(astrologer.getName());
        holder.templeName.setText(astrologer.getTempleName());
        Picasso.with(holder.itemView.getContext()).load(astrologer.getPhoto())
                .placeholder(R.drawable.ic_dp_placeholder).into(holder.displayPic);
        // BUSY and OFFLINE rows refuse calls, so they are covered.
        boolean away = astrologer.getStatus().equals("BUSY") || astrologer.getStatus().equals("OFFLINE");
        // A status other than BUSY or OFFLINE hides the overlay but keeps its space in the row.
        holder.statusOverlay.setVisibility(away ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
