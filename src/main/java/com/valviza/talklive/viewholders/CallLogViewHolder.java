/*
 * Caches the text views and type icon of a call-log row so the adapter can fill them without
 * repeated lookups; it handles no clicks.
 */
package com.valviza.talklive.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.R;

public class CallLogViewHolder extends RecyclerView.ViewHolder {

    /**
     * All of these stay null if the layout lacks the matching id.
     */
    public TextView serviceType, startTime, cost, duration;
    public ImageView callTypeIcon;

    public CallLogViewHolder(View view) {
        super(view);

        serviceType = view.findViewById(R.id.call_service_type);
        startTime = view.findViewById(R.id.call_start_time);
        cost = view.findViewById(R.id.call_cost);
        duration = view.findViewById(R.id.call_duration);
        callTypeIcon = view.findViewById(R.id.call_type);

    }
}
