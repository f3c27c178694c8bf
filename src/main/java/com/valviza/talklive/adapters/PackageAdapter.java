/*
 * Lists purchasable packages with a title, credits text and price text, each taken preformatted
 * from PlanItem. setItems keeps the caller's list and does not notify, so refresh() must follow it
 * for the change to show. clear() empties that shared list and redraws. The click listener is
 * copied into every holder at bind time, so it should be set before the list is shown.
 */
package com.valviza.talklive.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.R;
import com.valviza.talklive.model.PlanItem;
import com.valviza.talklive.viewholders.PackageViewHolder;

import java.util.ArrayList;

public class PackageAdapter extends RecyclerView.Adapter<PackageViewHolder> {

    public interface PackageClickListener {
        void onItemClick(View view, int position);
    }

    private ArrayList<PlanItem> items = new ArrayList<>();
    private PackageClickListener clickListener;

    public void setItems(ArrayList<PlanItem> items) {
        this.items = items;
    }

    public void setClickListener(PackageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_package, parent, false);
        return new PackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
        PlanItem plan = items.get(position);
        // Each bind overwrites the holder's listener, even with null, so a recycled holder never
        // keeps an older one.
        holder.listener = clickListener;
        holder.packageName.setText(plan.getTitle());
        holder.credits.setText(plan.getCreditsText());
        holder.price.setText(plan.getPriceText());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
