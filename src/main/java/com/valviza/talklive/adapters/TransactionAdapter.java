/*
 * Shows transaction history rows with an amount, a transaction id and a date, each read as text
 * from a RateItem. The adapter is display-only, with no listener, no clear and no refresh.
 * setItems stores the list without notifying, so the list should be set before the adapter is
 * attached, or else the caller must notify.
 */
package com.valviza.talklive.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valviza.talklive.R;
import com.valviza.talklive.model.RateItem;
import com.valviza.talklive.viewholders.TransactionViewHolder;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionViewHolder> {

    private ArrayList<RateItem> items = new ArrayList<>();

    public void setItems(ArrayList<RateItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_transaction, parent, false);
        return new TransactionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
        // The parser puts the transaction id in id, the amount in rate and the date in description.
        RateItem transaction = items.get(position);
        // Each row sets all three texts, so recycled rows carry nothing over from an earlier item.
        holder.amount.setText(transaction.getRateText());
        holder.transactionId.setText(transaction.getId());
        holder.transactionDate.setText(transaction.getDescription());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
