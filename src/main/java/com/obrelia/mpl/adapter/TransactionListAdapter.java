/*
 * Shows a list of gift-card transactions in a RecyclerView. getItemCount sizes the list,
 * onCreateViewHolder inflates one transaction_list_item row per holder, and onBindViewHolder fills
 * that holder's three text views from the transaction at its position. The list is kept by
 * reference and read on every count and bind.
 */
package com.obrelia.mpl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydalio.android.Sydalio;
import com.obrelia.mpl.R;
import com.obrelia.mpl.model.giftcard.ListPrepaidTransResponse;
import com.obrelia.mpl.model.giftcard.ResponseData;

import java.util.List;

/**
 * The transactions of a gift card, one row each: the date, the amount moved (negative when it
 * left the card) and the balance after it.
 */
public class TransactionListAdapter extends RecyclerView.Adapter<TransactionListAdapter.TransactionViewHolder> {

    private final List<ListPrepaidTransResponse> transactions;
    private final Context context;

    /** The answer's data is the list's source; the rows show the list. */
    public TransactionListAdapter(List<ListPrepaidTransResponse> transactions, ResponseData responseData, Context context) {
        // The reference is stored as given, not copied, so the rows follow whatever the caller's
        // list holds when they are next bound.
        this.transactions = transactions;
        this.context = context;
    }

    @NonNull
    @Override
    public TransactionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params are resolved against it.
        View row = LayoutInflater.from(context).inflate(R.layout.transaction_list_item, parent, false);
        return new TransactionViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull TransactionViewHolder holder, int position) {
        ListPrepaidTransResponse transaction = transactions.get(position);
        Sydalio.setText(holder.dateText, transaction.getDate());
        Sydalio.setText(holder.amountText, transaction.getAmount());
        Sydalio.setText(holder.balanceText, transaction.getBalance());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so RecyclerView never asks onBindViewHolder for a
        // position in it.
        return transactions == null ? 0 : transactions.size();
    }

    static class TransactionViewHolder extends RecyclerView.ViewHolder {
        final TextView dateText;
        final TextView amountText;
        final TextView balanceText;

        /**
         * The three views are looked up once per row here, so rebinding a recycled row on scroll
         * does no findViewById calls.
         */
        TransactionViewHolder(View row) {
            super(row);
            dateText = row.findViewById(R.id.transaction_list_date);
            amountText = row.findViewById(R.id.transaction_list_amount);
            balanceText = row.findViewById(R.id.transaction_list_balance);
        }
    }
}
