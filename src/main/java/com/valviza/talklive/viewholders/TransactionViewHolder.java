/*
 * Caches the amount, id and date text views of a transaction row for the adapter to fill; the row
 * has no click handling.
 */
package com.valviza.talklive.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.R;

public class TransactionViewHolder extends RecyclerView.ViewHolder {

    public TextView amount, transactionId, transactionDate;

    public TransactionViewHolder(View view) {
        super(view);

        amount = view.findViewById(R.id.textview_amount);
        transactionId = view.findViewById(R.id.textview_transactionId);
        transactionDate = view.findViewById(R.id.textview_transactionDate);

    }
}
