/*
 * Caches a package row's name, credits and price views, and forwards a tap on the row with its
 * adapter position.
 */
package com.valviza.talklive.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.R;
import com.valviza.talklive.adapters.PackageAdapter;

public class PackageViewHolder extends RecyclerView.ViewHolder {

    public TextView packageName, credits, price;
    public PackageAdapter.PackageClickListener listener;

    public PackageViewHolder(View view) {
        super(view);

        packageName = view.findViewById(R.id.textview_package);
        credits = view.findViewById(R.id.textview_credits);
        price = view.findViewById(R.id.textview_price);

        // The lambda reads listener at tap time, so it must be set before the first tap.
        view.setOnClickListener(view1 -> listener.onItemClick(view, getAdapterPosition()));

    }
}
