/*
 * Caches the picture, status overlay and name views of an agent row. Taps on its video-call button
 * are forwarded to the listener the adapter assigns, with the whole row view and its adapter
 * position. A tap is ignored while no listener is set.
 */
package com.valviza.talklive.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.R;
import com.valviza.talklive.adapters.AgentAdapter;

public class AgentViewHolder extends RecyclerView.ViewHolder {

    public ImageView displayPic, statusOverlay;
    public TextView agentName;
    /**
     * Assigned after construction and read at click time, so the adapter can set or swap it on
     * rebinding.
     */
    public AgentAdapter.AgentClickListener listener;

    public AgentViewHolder(View itemView) {
        super(itemView);

        displayPic = itemView.findViewById(R.id.display_pic);
        statusOverlay = itemView.findViewById(R.id.status_overlay);
        agentName = itemView.findViewById(R.id.textview_agent_name);
        ImageButton videoCall = itemView.findViewById(R.id.video_call_button);

        videoCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    // The position can be RecyclerView.NO_POSITION (-1) if the item was removed or
                    // a layout is pending.
                    listener.onItemClick(itemView, getAdapterPosition());
                }
            }
        });
    }
}
