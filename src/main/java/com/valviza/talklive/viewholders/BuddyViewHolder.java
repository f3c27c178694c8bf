/*
 * Holds a buddy row's picture, status overlay, name and temple-name views, and wires two click
 * targets. A tap on the row goes to itemListener, which is not null-checked and must be set before
 * a tap. The call button goes to callListener, which may be left null. Both receive the row view
 * rather than the tapped button, plus the adapter position.
 */
package com.valviza.talklive.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.R;
import com.valviza.talklive.adapters.AstrologerAdapter;

public class BuddyViewHolder extends RecyclerView.ViewHolder {

    public ImageView displayPic, statusOverlay;
    public TextView buddyName, templeName;
    public AstrologerAdapter.AstrologerClickListener callListener;
    public AstrologerAdapter.AstrologerDetailListener itemListener;

    public BuddyViewHolder(View itemView) {
        super(itemView);

        displayPic = itemView.findViewById(R.id.display_pic);
        statusOverlay = itemView.findViewById(R.id.status_overlay);
        buddyName = itemView.findViewById(R.id.textview_name);
        templeName = itemView.findViewById(R.id.textview_temple_name);
        ImageButton callBuddy = itemView.findViewById(R.id.video_call_button);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be assigned by the adapter before the row can be tapped; a null value
                // throws here.
                itemListener.onItemClick(itemView, getAdapterPosition());
            }
        });
        callBuddy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callListener != null){
                    // The whole row view is passed, so the receiver cannot tell from the view
                    // alone that the call button was pressed.
                    callListener.onItemClick(itemView, getAdapterPosition());
                }
            }
        });
    }

}
