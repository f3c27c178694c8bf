/*
 * Holds a sub-service card's name and background image views. A tap on the card forwards the row
 * view and adapter position to the listener the adapter assigns.
 */
package com.valviza.talklive.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.R;
import com.valviza.talklive.adapters.ServiceAdapter;

public class SubServiceViewHolder extends RecyclerView.ViewHolder {

    public TextView subserviceName;
    public ImageView cardBackground;
    public ServiceAdapter.ServiceClickListener listener;

    public SubServiceViewHolder(View itemView){
        super(itemView);

        CardView cardView = itemView.findViewById(R.id.holder_card);
        subserviceName = itemView.findViewById(R.id.textview_subservice);
        cardBackground = itemView.findViewById(R.id.card_bg);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not null-checked, so the adapter must assign the listener before the card can be
                // tapped.
                listener.onItemClick(itemView, getAdapterPosition());
            }
        });
    }
}
