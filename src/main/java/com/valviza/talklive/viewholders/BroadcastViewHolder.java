/*
 * Holds a broadcast row's text, status and live-indicator views. A tap anywhere on the row is
 * forwarded with the row view and its adapter position.
 */
package com.valviza.talklive.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.R;
import com.valviza.talklive.adapters.BroadcastAdapter;

public class BroadcastViewHolder extends RecyclerView.ViewHolder {

    public TextView broadcastText, statusText;
    public LinearLayout liveIndicator;
    public BroadcastAdapter.BroadcastClickListener listener;

    public BroadcastViewHolder(View itemView) {
        super(itemView);

        broadcastText = itemView.findViewById(R.id.textview_broadcast);
        statusText = itemView.findViewById(R.id.textview_status);
        liveIndicator = itemView.findViewById(R.id.live_indicator);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is not null-checked, so the adapter must set the listener before the row
                // can be tapped.
                listener.onItemClick(itemView, getAdapterPosition());
            }
        });

    }
}
