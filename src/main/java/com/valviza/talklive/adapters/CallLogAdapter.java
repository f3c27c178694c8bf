/*
 * Shows call log rows, read-only, with no listener and no clear. Each item is an AgentItem whose
 * fields carry call data: start time, cost, duration and service type are bound as text, and an
 * icon is chosen by call type. setItems stores the list without notifying, so CallLogsFragment
 * sets it before attaching the adapter.
 */
package com.valviza.talklive.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.R;
import com.valviza.talklive.model.AgentItem;
import com.valviza.talklive.viewholders.CallLogViewHolder;

import java.util.ArrayList;

public class CallLogAdapter extends RecyclerView.Adapter<CallLogViewHolder> {

    private ArrayList<AgentItem> items = new ArrayList<>();

    public void setItems(ArrayList<AgentItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public CallLogViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_call_log, parent, false);
        return new CallLogViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CallLogViewHolder holder, int position) {
        // ApiResponseParser.parseCallLogs puts startTime in id, callCost in name, duration in
        // photo, serviceType in status and callType in price.
        AgentItem callLog = items.get(position);
        holder.startTime.setText(callLog.getId());
        holder.cost.setText(callLog.getName());
        holder.duration.setText(callLog.getPhoto());
        holder.serviceType.setText(callLog.getStatus());
        // Only the exact string VIDEO picks the video icon. Any other value, such as AUDIO, gets
        // the call icon, and a null price fails in equals.
        holder.callTypeIcon.setImageResource(callLog.getPrice().equals("VIDEO")
                ? android.R.drawable.presence_video_online : android.R.drawable.sym_action_call);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
